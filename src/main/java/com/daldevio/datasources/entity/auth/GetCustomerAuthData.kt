/*
 * Auth input for a customer lookup: a social-login marker with no fields, or a session id plus a
 * confirmation code.
 */
package com.daldevio.datasources.entity.auth

sealed interface GetCustomerAuthData {
    data object SocialLoginToken : GetCustomerAuthData
    data class EmailLoginSession(
        val sessionId: String,
        val confirmationCode: String
    ) : GetCustomerAuthData
}
