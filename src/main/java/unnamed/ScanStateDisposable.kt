package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Clears the entered text and shows the password field again when disposed.
 */
class ScanStateDisposable(
    private val textFieldState: TextFieldState,
    private val passwordVisible: MutableState<Boolean>,
) : DisposableEffectResult {

    /**
     * Resets both so the next time the screen is shown it starts empty, with the password field
     * visible.
     */
    override fun dispose() {
        textFieldState.name = ""
        WifiSetupScreens.setPasswordFieldVisible(passwordVisible, true)
    }

}
