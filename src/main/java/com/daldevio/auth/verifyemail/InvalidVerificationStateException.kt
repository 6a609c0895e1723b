/*
 * Exception for an already verified email, keeping the address in email.
 */
package com.daldevio.auth.verifyemail

class InvalidVerificationStateException(val email: String): Exception("$email has been verified")
