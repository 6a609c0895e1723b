/*
 * Click handler that first sets the shared visibility state to false, then reports the diffuser
 * info item through the selection callback, in that order.
 */
package unnamed

import androidx.compose.runtime.MutableState

class DismissAndShowInfoAction(
    private val visible: MutableState<Boolean>,
    private val onSelect: (DiffuserSettingsItem) -> Unit
) : () -> Unit {
    operator override fun invoke() {
        visible.value = false
        onSelect(DiffuserSettingsItem.DIFFUSER_INFO)
    }
}
