/*
 * Error emitted by getUserFlowable when no user is signed in.
 */
package com.daldevio.base.utility

class UserNotSignedInException : RuntimeException()
