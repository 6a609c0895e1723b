/*
 * Thrown for a wrong email verification code, and its message reports whether the retry limit is
 * reached.
 */
package com.daldevio.datasources.entity.auth

class InvalidEmailVerificationCodeException(
    val invalidCode: String,
    val isLimitReached: Boolean
) : Exception("Invalid email verification code entered. Retry limit reached: $isLimitReached")
