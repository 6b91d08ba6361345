/*
 * ViewModel for a 3D face liveness screen. It finds at most one face per camera frame with
 * Android's FaceDetector, keeps the latest raw frame, and publishes hints and results to the UI
 * through hintLiveData. scanFaces sets faceScanState to 1 and sends the frame flow through
 * FlowTransformCollect, whose output ResultCollector collects. postProcessingHint sets
 * faceScanState back to 0 and shows that last frame. Helpers also build a device fingerprint,
 * close a resource after a delay, and end the flow early when every selfie document is already
 * submitted.
 */
package com.ixrevan.sns.prooface.presentation

import android.app.Application
import android.graphics.Bitmap
import android.media.FaceDetector
import android.os.Build
import android.os.Handler
import android.util.Size
import androidx.lifecycle.MutableLiveData
import com.ixrevan.log.LogTag
import com.ixrevan.log.Logger
import com.ixrevan.sns.core.common.CompletionResult
import com.ixrevan.sns.core.common.SNSCoreFeature
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.DocumentComparator
import com.ixrevan.sns.core.data.source.dynamic.DataRepository
import com.ixrevan.sns.prooface.Liveness3dFaceLogger
import com.ixrevan.sns.prooface.data.FaceScanResult
import com.ixrevan.sns.prooface.network.Liveness3dFaceRepository
import java.io.Closeable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging.log

class SNSLiveness3dFaceViewModel(
    application: Application,
    handler: Handler?,
) : SNSBaseLivenessViewModel<Liveness3dFaceAction>(application, handler) {

    private val featureEnabled by lazy { SNSCoreFeature().isEnabled() ?: false }

    val hintLiveData = MutableLiveData<Hint>()
    /**
     * Set to 1 when scanFaces starts and to 0 by postProcessingHint; no other value is assigned
     * here.
     */
    var faceScanState = 0
    lateinit var resultListener: ResultListener
    /**
     * Holds the original, unscaled bitmap from the latest scanFace call; it stays null until the
     * first frame arrives.
     */
    private var lastFrame: Bitmap? = null

    fun interface ResultListener { fun onResult(result: FaceScanResult) }

    sealed class Hint {
        data class HintState(val inPosition: Boolean, val text: String) : Hint()
        data class Processing(val bitmap: Bitmap?, val text: String) : Hint()
        data class ResultState(val livenessData: Liveness3dFaceRepository.LivenessData, val retryText: String, val title: String, val text: String) : Hint()
    }

    fun scanFace(bitmap: Bitmap, size: Size, frameId: String): FaceScanResult {
        lastFrame = bitmap
        // FaceDetector only accepts RGB_565 bitmaps, so the frame is scaled to the detector size
        // and converted. For example, a 1280x720 frame with size 320x240 is analysed at 320x240.
        val frame = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
            .copy(Bitmap.Config.RGB_565, false)
        // With a one-slot array and a detector limit of 1, faces[0] stays null when no face is
        // found.
        val faces = arrayOfNulls<FaceDetector.Face>(1)
        FaceDetector(size.width, size.height, 1).findFaces(frame, faces)
        return FaceScanResult(frameId, faces[0])
    }

    fun captureBitmap() = lastFrame

    /**
     * The reason is put into localization keys, so a reason r gives sns_facescan_result_r_title
     * and sns_facescan_result_r_text.
     */
    fun resultKey(data: Liveness3dFaceRepository.LivenessData) = data.reason

    suspend fun scanFaces(frames: Flow<Triple<Bitmap, Size, String>>) {
        faceScanState = 1
        // The collector is set before run, so FlowTransformCollect emits into this flow builder's
        // collector.
        flow { FlowTransformCollect(frames, this@SNSLiveness3dFaceViewModel).also { it.collector = this }.run() }
            .collect(ResultCollector(this))
    }

    suspend fun postFaceHint(inPosition: Boolean) = PostFaceHintCoroutine(this, inPosition).run()

    suspend fun postProcessingHint() {
        faceScanState = 0
        ProcessingHintPost().post()
    }

    suspend fun postResult(result: Liveness3dFaceRepository.LivenessRepositoryResult) = ResultPost(result).post()

    fun closeAfter(startTime: Long, delayMillis: Long, closeable: Closeable) =
        DelayedInvoke(startTime, delayMillis, CloseCallback(closeable), handler).invoke()

    /**
     * Suspends until FingerprintLogger resumes the continuation. It is called right away with a
     * map of three entries, so the function returns that map.
     */
    suspend fun fingerprint(): Map<String, String> = suspendCoroutine {
        FingerprintLogger(it)(
            mapOf("manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL, "sdk" to Build.VERSION.SDK_INT.toString())
        )
    }

    // Finishes the flow when every selfie document is already submitted and approved or under review.
    inner class SelfieSubmittedCheck(
        private val scope: CoroutineScope,
        private val result: DataRepository.Data?,
    ) {
        fun check() {
            // Without repository data, or when an applicant actionId exists, nothing happens.
            val result = result ?: return
            if (result.applicant()?.data()?.actionId() != null) return
            val documents = result.requiredDocuments()?.data()?.documents() ?: return
            val info = result.config().data() as AppConfig? ?: return
            val filtered = documents.sortedWith(DocumentComparator(info))
                .filter { it.type.value().contains("SELFIE") }
            // An empty selfie list never finishes the flow. For two SELFIE documents, one approved
            // and one not submitted, the count is 1, not 2, so the check continues.
            if (filtered.isNotEmpty() && filtered.count { it.isSubmitted && (it.isApproved || it.isReviewing) } == filtered.size) {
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
            // The continuation may be resumed only once, so this invoke must run a single time for
            // each fingerprint call.
            result.resume(data)
        }
    }

    private inner class CloseCallback(private val closeable: Closeable) : () -> Unit {
        override fun invoke() {
            closeable.close()
        }
    }

    private inner class ProcessingHintPost {
        suspend fun post() {
            // The processing hint may carry null if no frame was scanned yet.
            val bitmap = captureBitmap()
            hintLiveData.postValue(Hint.Processing(bitmap, localize("sns_facescan_hint_processing")))
        }
    }

    private inner class ResultPost(
        private val result: Liveness3dFaceRepository.LivenessRepositoryResult,
    ) {
        suspend fun post() {
            // Callers must pass a Failure; any other result throws ClassCastException at this
            // cast.
            val livenessData = (result as Liveness3dFaceRepository.LivenessRepositoryResult.Failure).livenessData
            val retryText = localize("sns_facescan_action_retry")
            val titleText = localize("sns_facescan_result_%s_title".format(resultKey(livenessData)))
            val text = localize("sns_facescan_result_%s_text".format(resultKey(livenessData)))

            // postValue lets these hints be posted from a non-main thread.
            hintLiveData.postValue(Hint.ResultState(livenessData, retryText, titleText, text))
        }
    }
}
