/*
 * Closed result type for a password reset, either still awaiting confirmation or finished.
 */
package com.daldevio.aws.auth.entity

sealed class AwsForgotPasswordResult
