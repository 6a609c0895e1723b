/*
 * Forgot-password outcomes: the password changed, or confirmation is still required.
 */
package com.daldevio.datasources.entity.auth

enum class ForgotPasswordEvent {
    PASSWORD_CHANGED, CONFIRMATION_NEEDED
}
