/*
 * Modifier node that reports focus state changes to a replaceable callback.
 */
package unnamed

import androidx.compose.ui.Modifier

internal class PositionCallbackNode(
    private var onPositioned: (FocusState) -> Unit
) : Modifier.Node(), FocusEventModifierNode {

    private var coordinates: FocusState? = null

    fun setOnPositioned(onPositioned: (FocusState) -> Unit) {
        this.onPositioned = onPositioned
    }

    override fun onFocusEvent(focusState: FocusState) {
        // Repeated equal states are dropped; the first event always fires because the stored state
        // starts as null.
        if (coordinates != focusState) {
            coordinates = focusState
            onPositioned(focusState)
        }
    }

}
