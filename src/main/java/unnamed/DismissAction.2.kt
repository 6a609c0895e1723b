/*
 * Click handler that hides something by setting the shared visibility state to false.
 */
package unnamed

import androidx.compose.runtime.MutableState

class DismissAction(
    private val visible: MutableState<Boolean>
) : () -> Unit {
    operator override fun invoke() {
        visible.value = false
    }
}
