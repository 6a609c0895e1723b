package com.daldevio.auth.verifyemail

sealed interface VerifyEmailOpUiState {
    data object Idle: VerifyEmailOpUiState
    data object InProgress: VerifyEmailOpUiState
    /**
     * The nanoTime default makes repeats of the same error unequal, so each one is a new state.
     */
    data class Error(
        val code: String,
        val message: String,
        val updateToken: Long = System.nanoTime()
    ): VerifyEmailOpUiState

    /**
     * The same token rule holds here.
     */
    data class InvalidVerificationCodeError(
        val code: String,
        val isSessionExpired: Boolean,
        val isUpdating: Boolean = false,
        val updateToken: Long = System.nanoTime()
    ): VerifyEmailOpUiState

    data class EmailConfirmed(
        val code: String,
        val sessionId: String,
        val email: String,
        val nextAction: VerifyEmailAction
    ): VerifyEmailOpUiState
}
