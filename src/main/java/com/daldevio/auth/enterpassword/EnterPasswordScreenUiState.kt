/*
 * Lists the states of the enter-password screen, and only Error carries data.
 */
package com.daldevio.auth.enterpassword

import androidx.compose.runtime.Immutable

import unnamed.SignInCredentials

@Immutable
sealed interface EnterPasswordScreenUiState {
    data object Idle : EnterPasswordScreenUiState
    data object Loading : EnterPasswordScreenUiState
    data object Success : EnterPasswordScreenUiState

    /**
     * updateToken defaults to the creation time, so two errors with the same message and
     * credentials still compare unequal as data class values.
     */
    data class Error(val errorMessage: String, val signInData: SignInCredentials, val error: Throwable?, val updateToken: Long = System.nanoTime()) : EnterPasswordScreenUiState
}
