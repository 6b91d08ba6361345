/*
 * Posts the face-position hint text with the given flag to the view model's hint LiveData.
 */
package com.ixrevan.sns.prooface.presentation

internal class PostFaceHintCoroutine(
    private val viewModel: SNSLiveness3dFaceViewModel,
    private val hintFlag: Boolean,
) {

    suspend fun run() {
        viewModel.hintLiveData.postValue(SNSLiveness3dFaceViewModel.Hint.HintState(hintFlag, viewModel.getString("sns_facescan_hint_facePosition")))
    }
}
