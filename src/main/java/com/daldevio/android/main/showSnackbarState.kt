/*
 * Shows a snackbar with the UI state's message and duration, and suspends until it is dismissed or
 * its action is performed.
 */
package com.daldevio.android.main

import androidx.compose.material3.SnackbarHostState

import com.daldevio.designsystem.components.PuraSnackbarUiState

suspend fun showSnackbarState(
    snackBarHostState: SnackbarHostState,
    state: PuraSnackbarUiState
) {
    snackBarHostState.showSnackbar(
        message = state.message,
        duration = state.duration
    )
}
