/*
 * Pipes bitmap, size and string frames from sourceFlow through the view model's face scan to
 * collector, and run suspends until the source completes.
 */
package com.ixrevan.sns.prooface.presentation

import android.graphics.Bitmap
import android.util.Size
import com.ixrevan.sns.prooface.data.FaceScanResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FlowTransformCollect(
    private val sourceFlow: Flow<Triple<Bitmap, Size, String>>,
    private val viewModel: SNSLiveness3dFaceViewModel,
) {
    /**
     * Must be set before run; reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var collector: FlowCollector<FaceScanResult>

    suspend fun run() {
        // Each source frame is handed to one TransformCollector that writes into collector.
        sourceFlow.collect(
            TransformCollector(collector, viewModel),
        )
    }
}
