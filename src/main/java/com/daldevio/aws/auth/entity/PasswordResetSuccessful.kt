/*
 * Single shared instance marking a completed password reset.
 */
package com.daldevio.aws.auth.entity

data object PasswordResetSuccessful : AwsForgotPasswordResult()
