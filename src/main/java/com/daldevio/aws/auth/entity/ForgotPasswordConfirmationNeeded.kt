/*
 * Reset result that still needs confirmation, carrying a destination string.
 */
package com.daldevio.aws.auth.entity

class ForgotPasswordConfirmationNeeded(val destination: String) : AwsForgotPasswordResult()
