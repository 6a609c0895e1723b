/*
 * Holds a snackbar message with its display duration, short by default.
 */
package com.daldevio.designsystem.components

import androidx.compose.material3.SnackbarDuration

data class PuraSnackbarUiState(
    val message: String,
    val duration: SnackbarDuration = SnackbarDuration.Short,
)
