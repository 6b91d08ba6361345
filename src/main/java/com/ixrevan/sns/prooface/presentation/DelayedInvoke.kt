/*
 * Defers an action relative to startTime, which invoke compares against
 * SystemClock.elapsedRealtime, so startTime must come from that clock.
 */
package com.ixrevan.sns.prooface.presentation

import android.os.Handler
import android.os.SystemClock

// Runs the action once at least delayMillis have passed since startTime.
internal class DelayedInvoke(
    private val startTime: Long,
    private val delayMillis: Long,
    private val action: () -> Unit,
    private val handler: Handler
) : () -> Unit {

    override operator fun invoke() {
        val time = SystemClock.elapsedRealtime()
        val timePassed = time - startTime
        if (timePassed >= delayMillis) {
            action()
        } else {
            // Waits only the remainder: a delay of 500 with 200 already passed posts after 300.
            handler.postDelayed({
                action.invoke()
            }, delayMillis - timePassed)
        }
    }
}
