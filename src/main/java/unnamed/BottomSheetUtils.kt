/*
 * Drives a back stack of sheet items with a Hideable: each change calls startHide, waits 50 ms,
 * then edits the stack. Hiding returns false if canHide is false, clears the stack when at most
 * one entry remains, and otherwise pops the top entry and calls finishHide; showing pushes an
 * item, optionally after clearing.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

private const val BOTTOM_SHEET_TRANSITION_DELAY = 50L

internal suspend fun hideBottomSheet(
    backStack: SyncContext,
    hideable: Hideable
): Boolean {
    if (!hideable.canHide()) {
        return false
    } else if (backStack.size() <= 1) {
        popBottomSheet(backStack, hideable)
        return true
    } else {
        hideable.startHide()
        delay(BOTTOM_SHEET_TRANSITION_DELAY)
        backStack.pop()
        hideable.finishHide()
        return true
    }
}

internal suspend fun popBottomSheet(backStack: SyncContext, hideable: Hideable) {
    hideable.startHide()
    delay(BOTTOM_SHEET_TRANSITION_DELAY)
    backStack.clear()
}

@Composable
internal fun rememberBottomSheetBackStack(): SyncContext {
    // remember keeps one SyncContext across recompositions.
    return remember { SyncContext() }
}

internal suspend fun showBottomSheet(
    backStack: SyncContext,
    hideable: Hideable,
    item: Any,
    clearStack: Boolean = false
) {
    if (hideable.canHide()) {
        hideable.startHide()
    }
    delay(BOTTOM_SHEET_TRANSITION_DELAY)

    if (clearStack) {
        backStack.clear()
    }

    backStack.push(item)
    hideable.finishHide()
}
