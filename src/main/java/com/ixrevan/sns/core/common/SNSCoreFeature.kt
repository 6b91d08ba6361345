/*
 * Feature switch whose instances all read one shared nullable flag, which stays null until
 * assigned.
 */
package com.ixrevan.sns.core.common

class SNSCoreFeature {
    fun isEnabled() = enabled

    companion object {
        var enabled: Boolean? = null
    }
}
