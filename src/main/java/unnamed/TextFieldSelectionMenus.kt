/*
 * Supplies text-field selection UI: a context menu whose Cut, Copy, Paste and Select All entries
 * each call into SelectionManager and then hide the menu, plus a magnifier modifier. The magnifier
 * path is skipped entirely when the platform lacks support. Otherwise a remembered size state
 * feeds the magnifier's reported size back into the center calculation.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity

/**
 * Cut and Copy stay disabled under a password transformation, so masked text never reaches the
 * clipboard. A null clipboardManager disables Paste. Select All is enabled whenever the selection
 * does not already cover the whole text.
 */
fun createTextContextMenu(
    selectionManager: SelectionManager,
    menuState: ContextMenuState
): ContextMenuScope.() -> Unit = {
    val hasPasswordVisualTransformation =
        selectionManager.visualTransformation is PasswordTransformation
    val currentSelection = selectionManager.value.selection
    val currentText = selectionManager.value.text
    val hasSelection = !currentSelection.collapsed

    item(
        ContextMenuItem(TextActionType.Cut),
        enabled = hasSelection &&
                selectionManager.isEditable &&
                !hasPasswordVisualTransformation,
        onClick = {
            selectionManager.cut()
            ContextMenuUtils.hide(menuState)
        }
    )
    item(
        ContextMenuItem(TextActionType.Copy),
        enabled = hasSelection &&
                !hasPasswordVisualTransformation,
        onClick = {
            selectionManager.copy(false)
            ContextMenuUtils.hide(menuState)
        }
    )
    item(
        ContextMenuItem(TextActionType.Paste),
        enabled = selectionManager.isEditable &&
                selectionManager.clipboardManager?.hasText() == true,
        onClick = {
            selectionManager.paste()
            ContextMenuUtils.hide(menuState)
        }
    )
    item(
        ContextMenuItem(TextActionType.SelectAll),
        enabled = currentSelection.length != currentText.length,
        onClick = {
            selectionManager.selectAll()
            ContextMenuUtils.hide(menuState)
        }
    )
}

/**
 * Ignores the event and returns false for every input.
 */
fun isMagnifierSupported(event: PointerEvent): Boolean = false

fun Modifier.textFieldMagnifier(selectionManager: SelectionManager): Modifier {
    // Returning the receiver unchanged avoids adding a composed element at all.
    if (!isPlatformMagnifierSupported()) {
        return this
    }
    return this.composed {
        // Starts at zero until the magnifier first reports its size through onSizeChanged.
        val magnifierSize = remember { mutableStateOf(PackedSize.Zero) }
        // Captured so the reported pixel size can be converted to dp.
        val density = LocalDensity.current
        // Keyed on selectionManager, so a new manager gets a new lambda; the lambda reads
        // magnifierSize on each call, so it always uses the latest measured size.
        val sourceCenter = remember(selectionManager) {
            { selectionManager.magnifierCenter(magnifierSize.value.packed) }
        }
        // Builds the platform magnifier for a given source center; the measured size is fed back
        // into magnifierSize so the center can be computed from it.
        val createMagnifier = remember(density) {
            { center: () -> Offset ->
                Modifier.magnifier(
                    sourceCenter = { center() },
                    onSizeChanged = { size: Size ->
                        magnifierSize.value = packedSizeOf(
                            with(density) { size.width.toDp() },
                            with(density) { size.height.toDp() }
                        )
                    },
                    useTextDefault = true,
                    magnifierFactory = MagnifierFactory.forPlatform()
                )
            }
        }
        // createMagnifier is remembered per density, so a density change builds a new factory
        // whose pixel-to-dp conversion uses the new density.
        selectionMagnifier(sourceCenter, createMagnifier)
    }
}
