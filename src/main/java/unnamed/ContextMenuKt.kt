/*
 * Draws content and, only while the menu state is Open, a popup menu over it at the open offset
 * rounded to pixels; the state is observed through the modifier only when enabled.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.round

@Composable
internal fun ContextMenu(
    state: ContextMenuState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    items: ContextMenuScope.() -> Unit
) {
    // Any other status returns early, so no popup is composed.
    val status = state.status as? ContextMenuState.Status.Open ?: return
    // Keyed on status, so a new Open status rebuilds it; an offset of (10.6, 4.2) becomes (11, 4).
    val popupState = remember(status) { ContextMenuPopupState(status.offset.round()) }

    ContextMenuPopup(popupState, onDismiss, modifier, items)
}

/**
 * Wraps [content] and shows a context menu built from [items] while [contextMenuState] is open.
 *
 * @param isEnabled whether the area observes the gestures that open the menu
 */
@Composable
fun ContextMenuArea(
    contextMenuState: ContextMenuState,
    onDismiss: () -> Unit,
    items: ContextMenuScope.() -> Unit,
    modifier: Modifier = Modifier,
    isEnabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val updatedModifier = if (isEnabled) modifier.observeInModifier(contextMenuState) else modifier

    // Passing min constraints down makes content at least as large as the box's minimum size.
    Box(updatedModifier, contentAlignment = Alignment.TopStart, propagateMinConstraints = true) {
        content()

        ContextMenu(
            state = contextMenuState,
            items = items,
            onDismiss = onDismiss
        )
    }
}
