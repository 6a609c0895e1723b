package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import java.util.UUID

/**
 * This is a pure pass-through layer: every state holder and callback is hoisted by the caller and
 * forwarded unchanged. A new parameter has to be added here, in SheetContent and in its final
 * consumer, and wired at each call.
 */
@Composable
private fun SchedulesV2OverviewScaffold(
    snackbarHostState: SnackbarHostState,
    sheetState: ModalBottomSheetStateWrapper,
    sheetGesturesEnabled: Boolean,
    calendarViewModel: SchedulesCalendarViewModel,
    selectedDates: MutableState<*>,
    onDateSelected: (Nothing) -> Unit,
    templatesViewModel: SchedulesTemplatesViewModel,
    onBackClick: () -> Unit,
    onAddClick: () -> Unit,
    overviewViewModel: SchedulesOverviewViewModel,
    title: String,
    isFourStepSheetOpen: MutableState<Boolean>,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    onFourStepDismiss: () -> Unit,
    intuitiveSchedule: IntuitiveSchedule,
    isEditing: Boolean,
    onScheduleChange: (Nothing) -> Unit,
    diffuserBayType: DiffuserBayType,
    clickDebouncer: ClickDebouncer,
    onTemplateSelected: (Nothing) -> Unit,
    templateSelection: State<String?>,
    onTemplateClick: (Nothing) -> Unit,
    onRename: () -> Unit,
    onConfirm: (Nothing) -> Unit,
    scheduleEvent: MutableState<*>,
    onRenameSchedule: (String, List<UUID>) -> Unit,
    showToggle: Boolean,
    onToggleChange: (Int) -> Unit,
    onCloseSheet: () -> Unit,
    onDismissRequest: () -> Unit,
    onSheetOpen: () -> Unit,
    toggleState: State<List<Boolean>>,
    readRestError: State<*>,
    infoSheetState: MutableState<Boolean>,
    writeOk: MutableState<*>,
    headerState: State<*>,
    scheduleSelected: MutableState<Boolean>,
    scheduleEnabled: MutableState<Boolean>,
    activeToggle: MutableState<Boolean>,
    onScheduleSelected: (Boolean) -> Unit,
    uiState: State<*>,
    onConfirmDialog: () -> Unit,
    onEditClick: (Nothing) -> Unit,
    onScheduleSettingsSave: (Nothing, Nothing) -> Unit,
    pendingDeleteIndex: MutableState<Int?>,
    onEnableChange: (Boolean) -> Unit
) {
    // The IME padding sits on the Scaffold modifier rather than on the content, so the snackbar
    // slot is lifted along with the content. contentPadding is not applied here. It is forwarded
    // down to SheetBodyContent, which decides where the body honours it.
    Scaffold(
        // Keeps the content above the keyboard
        modifier = Modifier.windowInsetsPadding(WindowInsets.ime),
        bottomBar = {},
        snackbarHost = { SnackbarHostContent(snackbarHostState) },
        containerColor = PuraTheme.colors.background,
        content = { contentPadding ->
            SheetContent(
                sheetState = sheetState,
                sheetGesturesEnabled = sheetGesturesEnabled,
                calendarViewModel = calendarViewModel,
                selectedDates = selectedDates,
                onDateSelected = onDateSelected,
                templatesViewModel = templatesViewModel,
                onBackClick = onBackClick,
                onAddClick = onAddClick,
                overviewViewModel = overviewViewModel,
                title = title,
                isFourStepSheetOpen = isFourStepSheetOpen,
                fourStepSheetState = fourStepSheetState,
                onFourStepDismiss = onFourStepDismiss,
                intuitiveSchedule = intuitiveSchedule,
                isEditing = isEditing,
                onScheduleChange = onScheduleChange,
                diffuserBayType = diffuserBayType,
                clickDebouncer = clickDebouncer,
                onTemplateSelected = onTemplateSelected,
                templateSelection = templateSelection,
                onTemplateClick = onTemplateClick,
                onRename = onRename,
                onConfirm = onConfirm,
                scheduleEvent = scheduleEvent,
                onRenameSchedule = onRenameSchedule,
                showToggle = showToggle,
                onToggleChange = onToggleChange,
                onCloseSheet = onCloseSheet,
                onDismissRequest = onDismissRequest,
                onSheetOpen = onSheetOpen,
                snackbarHostState = snackbarHostState,
                toggleState = toggleState,
                readRestError = readRestError,
                infoSheetState = infoSheetState,
                writeOk = writeOk,
                headerState = headerState,
                scheduleSelected = scheduleSelected,
                scheduleEnabled = scheduleEnabled,
                activeToggle = activeToggle,
                onScheduleSelected = onScheduleSelected,
                uiState = uiState,
                onConfirmDialog = onConfirmDialog,
                onEditClick = onEditClick,
                onScheduleSettingsSave = onScheduleSettingsSave,
                pendingDeleteIndex = pendingDeleteIndex,
                onEnableChange = onEnableChange,
                contentPadding = contentPadding
            )
        }
    )
}

/**
 * This splits the forwarded state between the modal sheet and the screen body underneath it.
 * contentPadding reaches only the body, so the sheet lays itself out independently of the Scaffold
 * padding.
 */
@Composable
private fun SheetContent(
    sheetState: ModalBottomSheetStateWrapper,
    sheetGesturesEnabled: Boolean,
    calendarViewModel: SchedulesCalendarViewModel,
    selectedDates: MutableState<*>,
    onDateSelected: (Nothing) -> Unit,
    templatesViewModel: SchedulesTemplatesViewModel,
    onBackClick: () -> Unit,
    onAddClick: () -> Unit,
    overviewViewModel: SchedulesOverviewViewModel,
    title: String,
    isFourStepSheetOpen: MutableState<Boolean>,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    onFourStepDismiss: () -> Unit,
    intuitiveSchedule: IntuitiveSchedule,
    isEditing: Boolean,
    onScheduleChange: (Nothing) -> Unit,
    diffuserBayType: DiffuserBayType,
    clickDebouncer: ClickDebouncer,
    onTemplateSelected: (Nothing) -> Unit,
    templateSelection: State<String?>,
    onTemplateClick: (Nothing) -> Unit,
    onRename: () -> Unit,
    onConfirm: (Nothing) -> Unit,
    scheduleEvent: MutableState<*>,
    onRenameSchedule: (String, List<UUID>) -> Unit,
    showToggle: Boolean,
    onToggleChange: (Int) -> Unit,
    onCloseSheet: () -> Unit,
    onDismissRequest: () -> Unit,
    onSheetOpen: () -> Unit,
    snackbarHostState: SnackbarHostState,
    toggleState: State<List<Boolean>>,
    readRestError: State<*>,
    infoSheetState: MutableState<Boolean>,
    writeOk: MutableState<*>,
    headerState: State<*>,
    scheduleSelected: MutableState<Boolean>,
    scheduleEnabled: MutableState<Boolean>,
    activeToggle: MutableState<Boolean>,
    onScheduleSelected: (Boolean) -> Unit,
    uiState: State<*>,
    onConfirmDialog: () -> Unit,
    onEditClick: (Nothing) -> Unit,
    onScheduleSettingsSave: (Nothing, Nothing) -> Unit,
    pendingDeleteIndex: MutableState<Int?>,
    onEnableChange: (Boolean) -> Unit,
    contentPadding: PaddingValues
) {
    // Gestures and tap-outside dismissal share one flag. While sheetGesturesEnabled is false,
    // neither dragging nor tapping the scrim closes the sheet, so it can only close through the
    // callbacks it is given. The sheet gets only the subset of state that ScheduleSheetContent
    // needs, and the body gets the rest. onDateSelected, onAddClick, overviewViewModel,
    // calendarViewModel and title go to both, so both sides act on the same instances.
    ModalBottomSheetLayout(
        sheetContent = {
            ScheduleSheetContent(
                selectedDates = selectedDates,
                onDateSelected = onDateSelected,
                templatesViewModel = templatesViewModel,
                onBackClick = onBackClick,
                onAddClick = onAddClick,
                overviewViewModel = overviewViewModel,
                calendarViewModel = calendarViewModel,
                title = title,
                isFourStepSheetOpen = isFourStepSheetOpen
            )
        },
        sheetState = sheetState,
        gesturesEnabled = sheetGesturesEnabled,
        dismissOnClickOutside = sheetGesturesEnabled,
        content = {
            SheetBodyContent(
                contentPadding = contentPadding,
                fourStepSheetState = fourStepSheetState,
                onFourStepDismiss = onFourStepDismiss,
                overviewViewModel = overviewViewModel,
                intuitiveSchedule = intuitiveSchedule,
                isEditing = isEditing,
                onScheduleChange = onScheduleChange,
                title = title,
                diffuserBayType = diffuserBayType,
                clickDebouncer = clickDebouncer,
                onTemplateSelected = onTemplateSelected,
                templateSelection = templateSelection,
                onDateSelected = onDateSelected,
                onTemplateClick = onTemplateClick,
                onRename = onRename,
                onAddClick = onAddClick,
                onConfirm = onConfirm,
                scheduleEvent = scheduleEvent,
                onRenameSchedule = onRenameSchedule,
                showToggle = showToggle,
                onToggleChange = onToggleChange,
                onCloseSheet = onCloseSheet,
                onDismissRequest = onDismissRequest,
                onSheetOpen = onSheetOpen,
                calendarViewModel = calendarViewModel,
                snackbarHostState = snackbarHostState,
                toggleState = toggleState,
                readRestError = readRestError,
                infoSheetState = infoSheetState,
                writeOk = writeOk,
                headerState = headerState,
                scheduleSelected = scheduleSelected,
                scheduleEnabled = scheduleEnabled,
                activeToggle = activeToggle,
                onScheduleSelected = onScheduleSelected,
                uiState = uiState,
                onConfirmDialog = onConfirmDialog,
                onEditClick = onEditClick,
                onScheduleSettingsSave = onScheduleSettingsSave,
                pendingDeleteIndex = pendingDeleteIndex,
                onEnableChange = onEnableChange
            )
        }
    )
    // Only calendarViewModel is handed to the message handler, so messages raised by
    // overviewViewModel or templatesViewModel do not pass through this call. It is composed
    // alongside the bottom sheet layout, not inside sheetContent, so it stays in composition
    // whether or not the sheet is showing.
    ViewModelBottomSheetMessageHandler(calendarViewModel)
}

/**
 * The same snackbarHostState is also forwarded to SheetBodyContent, so snackbars requested from
 * the body render in this Scaffold slot, above the keyboard.
 */
@Composable
private fun SnackbarHostContent(snackbarHostState: SnackbarHostState) {
    // Each SnackbarData is drawn with the stock Material 3 Snackbar, so any per-message styling
    // has to be added in this lambda.
    SnackbarHost(hostState = snackbarHostState, snackbar = { data -> Snackbar(data) })
}
