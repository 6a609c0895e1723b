/*
 * Models a verification request's UI states, from idle and in progress to errors and a confirmed
 * email carrying its next action.
 */
package com.daldevio.auth.verifyemail

sealed interface VerifyEmailOpUiState {
    data object IdleState: VerifyEmailOpUiState
    data object InProgressState: VerifyEmailOpUiState
    /**
     * The nanoTime default makes repeated identical errors unequal, so each one counts as a new
     * state.
     */
    data class ErrorState(
        val code: String,
        val message: String,
        val updateToken: Long = System.nanoTime()
    ): VerifyEmailOpUiState

    data class InvalidCodeErrorState(
        val code: String,
        val isSessionExpired: Boolean,
        val isUpdating: Boolean = false,
        val updateToken: Long = System.nanoTime()
    ): VerifyEmailOpUiState

    data class EmailConfirmedState(
        val code: String,
        val sessionId: String,
        val email: String,
        val nextAction: VerifyEmailAction
    ): VerifyEmailOpUiState
}
