/*
 * Obtains the screen updater from the given state at call time, then sets the car diffuser screen
 * back to its Initial state.
 */
package unnamed

import androidx.compose.runtime.State
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState

class ResetToInitialAction(
    private val state: State<*>
) : () -> Unit {
    override operator fun invoke() {
        val genericScreenUpdater = getGenericScreenFunction(state)
        genericScreenUpdater(BLECarDiffuserScreenState.Initial)
    }
}
