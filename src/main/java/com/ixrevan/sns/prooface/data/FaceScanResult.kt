/*
 * Pairs a frame id with the face detected in that frame, or null when none.
 */
package com.ixrevan.sns.prooface.data

import android.media.FaceDetector

data class FaceScanResult(val frameId: String, val face: FaceDetector.Face?)
