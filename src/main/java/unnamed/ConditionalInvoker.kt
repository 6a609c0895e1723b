/*
 * Builds a no-argument action that picks one of two callbacks from a value read out of the screen
 * state each time it runs.
 */
package unnamed

import androidx.compose.runtime.State

class ConditionalInvoker(
    private val ifStateFalse: () -> Unit,
    private val ifStateNotFalse: () -> Unit,
    private val state: State<ScreenStates.ScreenState?>
) : () -> Unit {
    override fun invoke() {
        when {
            // Only an exact false takes the first branch; true, null or any other value runs
            // ifStateNotFalse.
            readDiffuserDetails(state).value == false -> ifStateFalse()
            else                          -> ifStateNotFalse()
        }
    }
}
