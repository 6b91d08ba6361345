/*
 * Robolectric tests for the 3D liveness view model. They cover when the selfie check finishes the
 * flow, face scan results reaching the listener, hint and localized failure states, delayed
 * closing and the device fingerprint. Most assertions follow idle(), because results are posted to
 * the main looper. The companion's current and scans let the FaceDetector shadow reach the view
 * model under test.
 */
package com.ixrevan.sns.prooface.presentation

import android.graphics.Bitmap
import android.media.FaceDetector
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import com.ixrevan.sns.core.common.CompletionResult
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.source.dynamic.DataRepository
import com.ixrevan.sns.prooface.data.FaceScanResult
import com.ixrevan.sns.prooface.network.Liveness3dFaceRepository.LivenessData
import com.ixrevan.sns.prooface.network.Liveness3dFaceRepository.LivenessRepositoryResult.Failure
import com.ixrevan.sns.prooface.presentation.SNSLiveness3dFaceViewModel.Hint
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class SNSLiveness3dFaceViewModelTest {
    /**
     * Collects every scan result the listener receives, in delivery order.
     */
    private val results = mutableListOf<FaceScanResult>()
    /**
     * The view model is built with a null handler, so the base class uses the main looper, and it
     * publishes itself as current for the shadow.
     */
    private val vm = SNSLiveness3dFaceViewModel(RuntimeEnvironment.getApplication(), null).also {
        it.resultListener = SNSLiveness3dFaceViewModel.ResultListener { result -> results += result }
        current = it
    }
    /**
     * One 8x8 bitmap backs every frame, so the Processing hint can be compared against this same
     * instance.
     */
    private val frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

    /**
     * Runs posted main-looper tasks so that postValue results become visible.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Turns ids into a flow of (bitmap, 4x4 size, id) triples, so frames("1", "2") emits two
     * triples that share one bitmap.
     */
    private fun frames(vararg ids: String) = ids.map { Triple(frame, Size(4, 4), it) }.asFlow()

    /**
     * Builds a SELFIE document that is submitted and not reviewing, with approval set by the
     * caller.
     */
    private fun selfie(approved: Boolean = true) = Document(DocumentType("SELFIE"), true, approved, false)

    /**
     * The default config lists only SELFIE, and each call runs the check blocking and then idles
     * so that a posted Done lands.
     */
    private fun check(actionId: String?, vararg documents: Document, config: Any? = AppConfig(listOf("SELFIE"))) {
        val data = DataRepository.Data(
            DataRepository.Value(DataRepository.Applicant(actionId)),
            DataRepository.Value(DataRepository.RequiredDocuments(documents.toList())),
            DataRepository.Value(config),
        )
        runBlocking { vm.SelfieSubmittedCheck(this, data).check() }
        idle()
    }

    @Test
    fun selfieAlreadySubmittedFinishes() {
        // A null action id, an approved selfie and a config listing SELFIE together must finish
        // the flow.
        check(null, selfie())
        assertTrue(vm.completionLiveData.value is CompletionResult.Done)
    }

    @Test
    fun selfieCheckLeavesFlowOpen() {
        // Each case changes exactly one input from the finishing case: an action id present, an
        // unapproved selfie, a null config, or a non-selfie type.
        check("action", selfie())
        check(null, selfie(approved = false))
        check(null, selfie(), config = null)
        check(null, Document(DocumentType("IDENTITY"), true, true, false))
        assertNull(vm.completionLiveData.value)
    }

    @Test
    fun scannedFramesReachListenerInOrder() = runBlocking {
        // Expects one result per frame, in emission order, each with no face.
        vm.scanFaces(frames("1", "2"))
        assertEquals(listOf(FaceScanResult("1", null), FaceScanResult("2", null)), results)
    }

    /**
     * The shadow clears faceScanState during the first detection, so no result is delivered and
     * frame "2" is never scanned.
     */
    @Test
    @Config(shadows = [StopDuringScan::class])
    fun stopDuringScanDropsResultAndSkipsLaterFrames() = runBlocking {
        vm.scanFaces(frames("1", "2"))
        assertEquals(emptyList<FaceScanResult>(), results)
        assertEquals(1, scans)
    }

    @Test
    fun faceHintCarriesPositionAndText() = runBlocking {
        for (inPosition in listOf(true, false)) {
            // Both positions give the same text, so this checks that the position flag passes
            // through unchanged.
            vm.postFaceHint(inPosition)
            idle()
            assertEquals(Hint.HintState(inPosition, "Fit your face in the oval"), vm.hintLiveData.value)
        }
    }

    @Test
    fun processingHintShowsLastFrameAndStopsScanning() = runBlocking {
        // After processing, the hint shows the last scanned bitmap and scanning state is back to
        // 0.
        vm.scanFaces(frames("1"))
        vm.postProcessingHint()
        idle()
        assertEquals(Hint.Processing(frame, "Processing..."), vm.hintLiveData.value)
        assertEquals(0, vm.faceScanState)
    }

    @Test
    fun failureResultIsLocalized() = runBlocking {
        // Reasons that have no string entry fall back to their keys through getString, which is
        // why the "other" texts equal the property keys.
        for ((reason, texts) in mapOf(
            "noFace" to listOf("No face found", "Keep your face in view."),
            "other" to listOf("sns_facescan_result_other_title", "sns_facescan_result_other_text"),
        )) {
            val data = LivenessData(reason)
            vm.postResult(Failure(data))
            idle()
            assertEquals(Hint.ResultState(data, "Try again", texts[0], texts[1]), vm.hintLiveData.value)
        }
    }

    @Test
    fun closeWaitsOnlyForTheRemainder() {
        var closed = 0
        val looper = shadowOf(Looper.getMainLooper())
        // Started 600 ms ago with a 500 ms minimum, the close is overdue and runs at once. Started
        // 200 ms ago, 300 ms remain, so 299 ms is not enough and 1 ms more triggers it.
        vm.closeAfter(SystemClock.elapsedRealtime() - 600, 500) { closed++ }
        assertEquals(1, closed)
        vm.closeAfter(SystemClock.elapsedRealtime() - 200, 500) { closed++ }
        looper.idleFor(299, MILLISECONDS)
        assertEquals(1, closed)
        looper.idleFor(1, MILLISECONDS)
        assertEquals(2, closed)
    }

    @Test
    fun fingerprintHasDeviceData() = runBlocking {
        // The sdk value is compared as a string.
        assertEquals(mapOf("manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL, "sdk" to "35"), vm.fingerprint())
    }

    /**
     * Replaces findFaces to count calls and stop scanning mid-frame, always reporting zero faces.
     */
    @Implements(FaceDetector::class)
    class StopDuringScan {
        @Implementation
        fun findFaces(bitmap: Bitmap, faces: Array<FaceDetector.Face?>): Int {
            scans++
            current.faceScanState = 0
            return 0
        }
    }

    companion object {
        /**
         * Set by each view model construction so the shadow can reach the instance under test,
         * while scans counts findFaces calls.
         */
        lateinit var current: SNSLiveness3dFaceViewModel
        var scans = 0
    }
}
