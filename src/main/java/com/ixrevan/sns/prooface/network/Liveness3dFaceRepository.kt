/*
 * Liveness repository result types, where a Failure carries LivenessData holding a reason string.
 */
package com.ixrevan.sns.prooface.network

class Liveness3dFaceRepository {
    class LivenessData(val reason: String)

    sealed class LivenessRepositoryResult {
        class Failure(val livenessData: LivenessData) : LivenessRepositoryResult()
    }
}
