package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialogImmersive
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionHandler
import unnamed.ControlScreenLifecycle
import unnamed.DeviceOnOffSource
import unnamed.SelectedDiffuser

/**
 * Lays out the home diffuser control screen as a modal bottom sheet, with the runtime key dialog
 * drawn on top. All state is owned by the caller; only the dialog flag is written here.
 */
@Composable
private fun HomeDiffuserControlScreenContent(
    screenIsActive: Boolean,
    sheetState: ModalBottomSheetStateWrapper,
    viewModel: FragranceControlViewModel,
    zoomState: ZoomOverlayState,
    onBackClick: () -> Unit,
    onMenuMoreClick: (Any?) -> Unit,
    sheetFullyOpenToBottomSheet: Boolean,
    bottomSheetChangedToVisible: Boolean,
    isSheetLocked: MutableState<Boolean>,
    sheetContentHomeDiffuser: State<*>,
    deviceOnOff: DeviceOnOffSource,
    lifecycle: ControlScreenLifecycle,
    diffuserEvent: (Any?, Any?) -> Unit,
    onSheetDismiss: (Any?) -> Unit,
    pendingSheetContent: MutableState<*>,
    isReadOnly: State<*>,
    showRetry: State<*>,
    selectedModel: State<SelectedDiffuser>,
    dialogRuntimePickerOpen: MutableState<Boolean>,
    onHandleEvent: () -> Unit,
    actionHandler: DiffuserControlActionHandler,
    showRuntimeKeyDialog: MutableState<Boolean>,
    onDiffuserAction: (Any?) -> Unit,
    activeDiffuser: State<*>,
    diffuserModel: DiffuserModel,
    currentDiffuser: MutableState<*>,
    sheetUiState: State<*>
) {
    // Sheet gestures only while the screen is active and the sheet is not locked
    val modalSheetEnabled = screenIsActive && !isSheetLocked.value
    // Remembered so the sheet layout gets the same dismiss callback across recompositions; it is
    // rebuilt only when one of the four keyed values changes. The pending content is handed over
    // as a state holder rather than a value.
    val onSheetDismissRequestCallback = remember(viewModel, zoomState, onBackClick, onMenuMoreClick) { { onSheetDismissRequest(viewModel, zoomState, onBackClick, onMenuMoreClick, pendingSheetContent) } }
    ModalBottomSheetLayout(
        sheetContent = { HomeDiffuserControlBody(sheetContentHomeDiffuser, viewModel, deviceOnOff, lifecycle, onBackClick, diffuserEvent, onSheetDismiss, pendingSheetContent, isReadOnly, showRetry, selectedModel, dialogRuntimePickerOpen, onHandleEvent, actionHandler, showRuntimeKeyDialog, onMenuMoreClick, onDiffuserAction, activeDiffuser, zoomState, diffuserModel, isSheetLocked) },
        sheetState = sheetState,
        onDismissRequest = onSheetDismissRequestCallback,
        isScrimEnabled = sheetFullyOpenToBottomSheet,
        isFullScreen = bottomSheetChangedToVisible,
        isSheetGesturesEnabled = modalSheetEnabled
    ) { HomeDiffuserSheetContent(actionHandler, zoomState, viewModel, onDiffuserAction, deviceOnOff, selectedModel, showRetry, isReadOnly, currentDiffuser, onMenuMoreClick, sheetUiState) }

    // The dialog stays composed while the flag is true; its dismiss clears the flag, which removes
    // it on the next recomposition.
    if (showRuntimeKeyDialog.value) {
        // The model is read from the current selection on each recomposition, so the dialog
        // follows selection changes.
        FragranceRuntimeKeyDialogImmersive(type = DiffuserType.HOME, model = selectedModel.value.diffuserModel()) { showRuntimeKeyDialog.value = false }
    }
}
