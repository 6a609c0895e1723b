/*
 * Each call clears the animating flag, then runs onDismiss, then hides the hideable, in that
 * order.
 */
package unnamed

import androidx.compose.runtime.MutableState

class ResetAndDismissCollector(
    private val onDismiss: () -> Unit,
    private val hideable: Hideable,
    private val animatingFlag: MutableState<Boolean>
) {
    suspend fun collect() {
        animatingFlag.value = false
        onDismiss()
        hideable.hide()
    }
}
