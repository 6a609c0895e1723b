/*
 * Sealed set of states for the account-creation screen. Error states carry an updateToken taken
 * from System.nanoTime, so repeating the same error still yields a new, unequal value.
 */
package com.daldevio.auth.createaccount

import com.daldevio.designsystem.utility.NavigationCommand

sealed interface CreateAccountScreenUiState {
    data object Idle: CreateAccountScreenUiState

    data object InProgress: CreateAccountScreenUiState

    data object UserSignedIn: CreateAccountScreenUiState

    data class SignInError(
        val errorMessage: String,
        val type: SignInErrorType,
        val updateToken: Long = System.nanoTime(),
    ): CreateAccountScreenUiState

    data class CreateAccountError(
        val errorMessage: String,
        val formData: CreateAccountFormData,
        val updateToken: Long = System.nanoTime(),
    ): CreateAccountScreenUiState


    data class OnNavigationCommand(val navigationCommand: NavigationCommand): CreateAccountScreenUiState
}
