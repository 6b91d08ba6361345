/*
 * Scans each incoming frame through the view model and passes the result on to outer.
 */
package com.ixrevan.sns.prooface.presentation

import android.graphics.Bitmap
import android.util.Size
import com.ixrevan.sns.prooface.data.FaceScanResult
import kotlinx.coroutines.flow.FlowCollector

internal class TransformCollector(
    private val outer:FlowCollector<FaceScanResult>,
    private val viewModel: SNSLiveness3dFaceViewModel
) : FlowCollector<Triple<Bitmap, Size, String>> {

    override suspend fun emit(value: Triple<Bitmap, Size, String>) {
        if (viewModel.faceScanState == 0)
            return

        val faceScanResult = viewModel.scanFace(value.first, value.second, value.third)

        // Checked again after scanning, so a result is discarded if the state became 0 meanwhile.
        if (viewModel.faceScanState != 0)
            outer.emit(faceScanResult)
    }
}
