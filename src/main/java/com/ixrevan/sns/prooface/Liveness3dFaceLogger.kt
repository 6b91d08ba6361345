/*
 * Singleton that serves as the receiver for liveness logging extension functions.
 */
package com.ixrevan.sns.prooface

object Liveness3dFaceLogger
