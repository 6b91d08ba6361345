/*
 * Forwards each face scan result emitted into this collector straight to the view model's result
 * listener, unchanged.
 */
package com.ixrevan.sns.prooface.presentation

import com.ixrevan.sns.prooface.data.FaceScanResult
import kotlinx.coroutines.flow.FlowCollector

internal class ResultCollector(
    private val viewModel: SNSLiveness3dFaceViewModel,
) :
    FlowCollector<FaceScanResult> {
    override suspend fun emit(value: FaceScanResult) {
        viewModel.resultListener.onResult(value)
    }
}
