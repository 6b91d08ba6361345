/*
 * Extension functions that send logger calls to Android's debug log.
 */
package logging

import android.util.Log
import com.ixrevan.log.LogTag
import com.ixrevan.log.Logger
import com.ixrevan.sns.prooface.Liveness3dFaceLogger

fun Logger.log(tag: String, message: String) {
    Log.d(tag, message)
}

/**
 * Uses the LogTag's name as the tag and forwards through Logger.log, so both loggers write the
 * same debug output.
 */
fun Liveness3dFaceLogger.log(tag: LogTag, message: String) = Logger.log(tag.name, message)
