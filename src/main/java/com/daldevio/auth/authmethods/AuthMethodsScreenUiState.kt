/*
 * Holds the states of the auth methods screen: loading, idle, an error tied to the attempted login
 * type, or a verification result for email or social login.
 */
package com.daldevio.auth.authmethods

import com.daldevio.auth.common.SocialLoginResult
import com.daldevio.datasources.entity.auth.VerifyAccountResult

sealed interface AuthMethodsScreenUiState {

    data object Loading : AuthMethodsScreenUiState

    data object Idle : AuthMethodsScreenUiState

    /**
     * updateToken defaults to System.nanoTime(), so two errors with the same text still compare
     * unequal.
     */
    data class Error(
        val title: String,
        val message: String,
        val loginType: AuthMethodsLoginType,
        val canTryAgain: Boolean,
        val updateToken: Long = System.nanoTime()
    ) : AuthMethodsScreenUiState

    data class EmailAccountVerificationSuccessful(val result: VerifyAccountResult) : AuthMethodsScreenUiState

    data class SocialAccountVerificationSuccessful(val result: SocialLoginResult) : AuthMethodsScreenUiState
}
