/*
 * Keeps the current snackbar as a nullable state flow. showSnackbar replaces it with a new message
 * and duration, and dismissSnackbar clears it back to null.
 */
package unnamed

import android.app.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SnackbarViewModel(application: Application) : BaseViewModel(application) {

    private val _snackbar = MutableStateFlow<SnackbarUiState?>(null)
    val snackbar = _snackbar.asStateFlow()

    fun showSnackbar(message: String, duration: SnackbarDuration) {
        _snackbar.update { SnackbarUiState(message, duration) }
    }

    fun dismissSnackbar() {
        _snackbar.update { null }
    }
}
