/*
 * Three screen states: idle, sign-out running, and signed out carrying the navigation command to
 * run next.
 */
package com.daldevio.auth.incompletesetup

import com.daldevio.designsystem.utility.NavigationCommand

internal sealed interface AccountSetupIncompleteScreenUiState {

    data object Idle : AccountSetupIncompleteScreenUiState

    data class UserSignedOut(
        val nextNavigationCommand: NavigationCommand,
    ) : AccountSetupIncompleteScreenUiState

    data object InProgress : AccountSetupIncompleteScreenUiState
}
