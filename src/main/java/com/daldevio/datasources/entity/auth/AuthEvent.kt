/*
 * Auth outcomes: credentials that still need email confirmation, or a completed login carrying the
 * user.
 */
package com.daldevio.datasources.entity.auth

import com.daldevio.base.entities.PuraUser

sealed interface AuthEvent {
    data class ConfirmationNeeded(
        val email: String,
        val password: String
    ) : AuthEvent

    data class LoginSuccessful(
        val user: PuraUser
    ) : AuthEvent
}
