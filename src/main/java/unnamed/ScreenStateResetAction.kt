/*
 * Builds an action that clears a flag and the snackbar, sets the diffuser screen state back to
 * Initial, and then calls onDone.
 */
package unnamed

import androidx.compose.runtime.State
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState

class ScreenStateResetAction(
    private val onDone: () -> Unit,
    private val flagState: State<(Boolean) -> Unit>,
    private val stateSnackbar: State<(Boolean) -> Unit>,
    private val stateScreen: State<(BLECarDiffuserScreenState) -> Unit>
) : () -> Unit {
    override fun invoke() {
        // The State holders are stored rather than the lambdas, so each callback is looked up when
        // the action runs.
        readBooleanCallback(flagState)(false)
        readSnackbarFunction(stateSnackbar)(false)
        readScreenStateFunction(stateScreen)(
            BLECarDiffuserScreenState.Initial
        )
        // onDone is called last, after all three resets have been passed on.
        onDone()
    }
}
