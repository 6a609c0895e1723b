/*
 * Renders the over-midnight support article bottom sheet with a close handler. The handler
 * launches a coroutine on the given scope that calls toggle on the sheet state. It is remembered
 * on the scope and the sheet state, so it is rebuilt only when either of them changes.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SheetContentLambda(
    private val coroutineScope: CoroutineScope,
    private val sheetState: v2b
) {
    @Composable
    fun invokeSheetContent(sheetScope: zi2) {
        val onClose = remember(coroutineScope, sheetState) {
            { launchAction(coroutineScope, sheetState) }
        }

        OverMidnightScheduleSupportArticleBottomSheet(onClose)
    }

    companion object {
        /**
         * Returns as soon as the coroutine is launched; toggle runs later as a child of the scope.
         */
        private fun launchAction(coroutineScope: CoroutineScope, sheetState: v2b) {
            coroutineScope.launch {
                toggle(sheetState)
            }
        }
    }
}
