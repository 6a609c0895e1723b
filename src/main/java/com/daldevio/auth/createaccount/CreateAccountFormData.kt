/*
 * Sign-up input comes in two shapes: an email form with names and a password, or a social-login
 * form whose names may be null.
 */
package com.daldevio.auth.createaccount

sealed interface CreateAccountFormData {
    data class EmailPasswordFormData(
        val firstName: String,
        val lastName: String,
        val password: String
    ) : CreateAccountFormData

    data class SocialLoginFormData(
        val firstName: String?,
        val lastName: String?
    ) : CreateAccountFormData
}
