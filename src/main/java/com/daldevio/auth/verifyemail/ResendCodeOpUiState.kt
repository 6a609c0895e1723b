/*
 * States of the resend-code operation; each Error gets a fresh nanoTime token, so repeated
 * failures compare unequal.
 */
package com.daldevio.auth.verifyemail

import androidx.compose.runtime.Immutable

sealed interface ResendCodeOpUiState {

    @Immutable data object Idle: ResendCodeOpUiState

    @Immutable data object InProgress: ResendCodeOpUiState

    @Immutable data class Error(
        val updateToken: Long = System.nanoTime()
    ): ResendCodeOpUiState

    @Immutable data object CodeResent: ResendCodeOpUiState

}
