/*
 * Sealed base type for 3D liveness face actions, declaring no members.
 */
package com.ixrevan.sns.prooface.presentation

sealed class Liveness3dFaceAction
