/*
 * Builds the bottom-sheet body that hosts the fragrance scan screen and routes its callbacks into
 * the view model. SheetContent shows ScanFragranceScreen only when isRemoveTriggered passes. Each
 * callback goes to a static companion helper that is handed the captured view model, callbacks and
 * states explicitly. Both the dismiss and select paths end by calling onDismiss.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ModalSheetLayoutContent(
    private val viewModel: SetFragranceViewModel,
    private val onDismiss: () -> Unit,
    private val bays: State<SetFragranceScreenUIState>,
    private val sheetVisible: MutableState<Boolean>,
    private val onCancel: () -> Unit,
    private val removeTriggered: MutableState<Boolean>
) {
    @Composable
    fun ModalSheetScope.SheetContent() {
        // Gives the box a non-zero minimum height even when the check below leaves it empty.
        val modifier = Modifier
            .defaultMinSize(minHeight = 1.dp)
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            if (isRemoveTriggered(removeTriggered)) {
                ScanFragranceScreen(
                    onDismiss = { dismissSheet(viewModel, onDismiss) },
                    onItemSelected = { code -> onItemSelected(viewModel, onDismiss, bays, code) },
                    onHide = { hideSheet(sheetVisible) },
                    onCancel = onCancel
                )
            }
        }
    }

    private companion object {
        @JvmStatic
        fun dismissSheet(viewModel: SetFragranceViewModel, onDismiss: () -> Unit) {
            // Resets the selection to a Connecting state before onDismiss runs.
            viewModel.onUiEvent(SetFragranceUiEvent.SelectFragranceEvent(fragrance = SetFragranceScreenUIState.Connecting()))
            onDismiss()
        }

        @JvmStatic
        fun onItemSelected(
            viewModel: SetFragranceViewModel,
            onDismiss: () -> Unit,
            bays: State<SetFragranceScreenUIState>,
            code: FragranceEntity2
        ) {
            val current = readBayStateFlow(bays)
            // The scanned code is forwarded only while the bay state is Connecting; otherwise the
            // selection is dropped, but the sheet is still dismissed.
            if (current is SetFragranceScreenUIState.Connecting) {
                viewModel.onUiEvent(SetFragranceUiEvent.ScanQrCodeContinueTapped(code.displayVialCode, code.vialUrl))
            }
            onDismiss()
        }

        @JvmStatic
        fun hideSheet(sheetVisible: MutableState<Boolean>) {
            // Passes true with the sheet visibility state.
            setInsertedFlag(sheetVisible, true)
        }
    }
}
