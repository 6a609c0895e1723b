package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/**
 * Runs [callback] and then the latest function held by [uiState] when disposed.
 */
class CallbackDisposable(
    private val callback: () -> Unit,
    val uiState: State<() -> Unit>
): DisposableEffectResult {

    /**
     * Runs callback first, then the function held by uiState when disposed.
     */
    override fun dispose() {
        callback()
        WifiSetupScreens.getUiStateFunction(uiState)()
    }

}
