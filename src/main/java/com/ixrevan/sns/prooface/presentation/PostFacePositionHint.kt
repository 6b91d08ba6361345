/*
 * Posts the face-position hint text to the view model's hint LiveData, always with hintFlag false.
 */
package com.ixrevan.sns.prooface.presentation

private class PostFacePositionHint(private val viewModel: SNSLiveness3dFaceViewModel) {

    private var hintFlag: Boolean = false

    suspend fun run() {
        viewModel.hintLiveData.postValue(SNSLiveness3dFaceViewModel.Hint.HintState(hintFlag, viewModel.getString("sns_facescan_hint_facePosition")))
    }
}
