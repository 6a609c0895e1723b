/*
 * Defines the three screens a diffuser reset can show: the idle content, a running request, and a
 * confirmed reset.
 */
package com.daldevio.homeonboarding.homesetup.resetdiffuser.common

sealed interface ResetDiffuserUiState {
    data object Content : ResetDiffuserUiState
    data object InProgress : ResetDiffuserUiState
    data object DiffuserResetConfirmed : ResetDiffuserUiState
}
