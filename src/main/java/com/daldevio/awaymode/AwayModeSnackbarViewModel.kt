/*
 * Holds at most one pending snackbar message for the away-mode UI to collect. sendMessage replaces
 * whatever is pending, and clearMessage resets the state to null.
 */
package com.daldevio.awaymode

import android.app.Application
import androidx.compose.material3.SnackbarDuration
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.designsystem.components.PuraSnackbarUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class AwayModeSnackbarViewModel(
    application: Application,
): BaseViewModel(application) {
    /**
     * Null means no snackbar is to be shown, and the state starts that way.
     */
    private val _snackbarState = MutableStateFlow<PuraSnackbarUiState?>(null)
    val snackbarState: StateFlow<PuraSnackbarUiState?> = _snackbarState.asStateFlow()

    fun clearMessage() {
        _snackbarState.value = null
    }

    /**
     * A new message overwrites any earlier one, so a message the UI has not collected yet is lost.
     */
    fun sendMessage(message: String, duration: SnackbarDuration = SnackbarDuration.Short) {
        _snackbarState.value = PuraSnackbarUiState(message, duration)
    }
}
