/*
 * Sealed outcome type for a finished flow, with Done as its case.
 */
package com.ixrevan.sns.core.common

sealed class CompletionResult {
    class Done : CompletionResult()
}
