package com.ixrevan.sns.prooface.presentation

import D.d0_2
import android.app.Application
import android.os.Handler
import com.ixrevan.log.LogTag
import com.ixrevan.log.Logger
import com.ixrevan.sns.core.common.CompletionResult
import com.ixrevan.sns.core.common.SNSCoreFeature
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.DocumentComparator
import com.ixrevan.sns.core.data.source.dynamic.DataRepository
import com.ixrevan.sns.prooface.Liveness3dFaceLogger
import com.ixrevan.sns.prooface.network.Liveness3dFaceRepository
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import logging.log

class SNSLiveness3dFaceViewModel(
    application: Application,
    handler: Handler?,
) : SNSBaseLivenessViewModel<Liveness3dFaceAction>(application, handler) {

    /**
     * A null from isEnabled() counts as disabled.
     */
    private val featureEnabled by lazy { SNSCoreFeature().isEnabled() ?: false }

    // Finishes the flow when every selfie document is already submitted and approved or under review.
    inner class SelfieSubmittedCheck(
        private val scope: CoroutineScope,
        private val result: DataRepository.Data?,
    ) {
        fun check() {
            val result = result ?: return
            // An applicant with an actionId is never finished here. Missing data below also
            // returns without finishing.
            if (result.applicant()?.data()?.actionId() != null) return
            val documents = result.requiredDocuments()?.data()?.documents() ?: return
            val info = result.config().data() as AppConfig? ?: return
            val filtered = documents.sortedWith(DocumentComparator(info))
                .filter { it.type.value().contains("SELFIE") }
            // An empty filtered list also satisfies this (0 == 0), so having no selfie documents
            // finishes the flow too.
            if (filtered.count { it.isSubmitted && (it.isApproved || it.isReviewing) } == filtered.size) {
                Liveness3dFaceLogger.log(
                    LogTag.of(scope),
                    "Selfie already submitted, aborting liveness check"
                )
                finish(CompletionResult.Done())
            }
        }
    }

    private inner class FingerprintLogger(
        private val result: Continuation<Map<String, String>>,
    ) : (Map<String, String>) -> Unit {
        override fun invoke(data: Map<String, String>) {
            Logger.log("Fingerprinter", "Fingerprint size: ${data.size}")
            // Each instance must be invoked once, because resuming the same continuation a second
            // time fails.
            result.resume(data)
        }
    }

    private inner class CloseCallback(private val closeable: d0_2) : () -> Unit {
        override fun invoke() {
            closeable.close()
        }
    }

    private inner class ProcessingHintPost {
        suspend fun post() {
            val liveData = hintLiveData
            val bitmap = captureBitmap()
            liveData.postValue(Hint.Processing(bitmap, localize("sns_facescan_hint_processing")))
        }
    }

    private inner class ResultPost(
        private val result: Liveness3dFaceRepository.LivenessRepositoryResult,
    ) {
        suspend fun post() {
            val liveData = hintLiveData
            // Only Failure results may be posted; any other subtype makes this cast throw.
            val livenessData = (result as Liveness3dFaceRepository.LivenessRepositoryResult.Failure).livenessData
            val retryText = localize("sns_facescan_action_retry")
            // resultKey fills the %s, so both the title and text keys are looked up for the same
            // result.
            val titleText = localize("sns_facescan_result_%s_title".format(resultKey(result.livenessData)))
            val text = localize("sns_facescan_result_%s_text".format(resultKey(result.livenessData)))

            liveData.postValue(Hint.ResultState(livenessData, retryText, titleText, text))
        }
    }
}
