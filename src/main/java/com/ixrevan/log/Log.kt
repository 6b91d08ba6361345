/*
 * Logger singleton plus LogTag, whose name is taken from the owner's runtime simple class name.
 */
package com.ixrevan.log

object Logger

class LogTag private constructor(val name: String) {
    companion object {
        fun of(owner: Any) = LogTag(owner::class.java.simpleName)
    }
}
