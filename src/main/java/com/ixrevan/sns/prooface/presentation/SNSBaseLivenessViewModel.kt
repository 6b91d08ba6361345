/*
 * Base liveness view model that supplies a handler, a completion LiveData and string lookup. The
 * strings come from a classpath properties file and are loaded once into a shared Properties
 * object when the companion is first used. getString and localize read that shared object, and
 * finish posts results to completionLiveData.
 */
package com.ixrevan.sns.prooface.presentation

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.ixrevan.sns.core.common.CompletionResult
import java.util.Properties

abstract class SNSBaseLivenessViewModel<A>(application: Application, handler: Handler?) {
    /**
     * When no handler is injected, this falls back to a main-looper handler so that posted work
     * runs on the main thread.
     */
    protected val handler = handler ?: Handler(Looper.getMainLooper())
    val completionLiveData = MutableLiveData<CompletionResult>()

    /**
     * When no property matches, the key itself is returned unchanged.
     */
    fun getString(key: String): String = strings.getProperty(key, key)

    suspend fun localize(key: String) = getString(key)

    /**
     * postValue hands the result to the main thread, so value and observers see it only after the
     * main looper runs.
     */
    fun finish(result: CompletionResult) = completionLiveData.postValue(result)

    private companion object {
        val strings = Properties().apply {
            SNSBaseLivenessViewModel::class.java.getResourceAsStream("/sns_strings.properties").use { load(it) }
        }
    }
}
