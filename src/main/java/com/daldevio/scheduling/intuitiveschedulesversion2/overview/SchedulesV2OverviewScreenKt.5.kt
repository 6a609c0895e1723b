package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.daldevio.base.analytics.AddAnotherScheduleTapped
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.analytics.isOnboarding
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewScreenBottomSheetType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewUiState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewType
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedules.toScheduleScreenEvent
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import unnamed.CalendarUiState
import unnamed.ScheduleScrollBus

fun hideFourStepBottomSheet(
    scope: CoroutineScope,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    sheetTypeState: MutableState<ManageSchedulesBottomSheetType?>,
    currentSheetTypeState: State<ManageSchedulesBottomSheetType?>,
) {
    scope.launch {
        // The snap to Hidden happens only when a manage sheet type is set. The type is cleared in
        // either case, after the snap call, within the same coroutine.
        if (readManageSchedulesBottomSheetType(currentSheetTypeState) != null) {
            fourStepSheetState.snapTo(BottomSheetSnapState.Hidden)
        }
        sheetTypeState.value = null
    }
}

// Koin parameters for the templates view model
fun templatesViewModelParameters(
    screenName: String,
    scheduleSetupEntity: ScheduleSetupEntity,
    scheduleListState: MutableState<List<Any?>?>,
): ParametersHolder {
    // The schedule list is read once, when the parameters are built. Later writes to the state do
    // not reach a view model that has already been created.
    return parametersOf(screenName, scheduleSetupEntity, readScheduleList(scheduleListState))
}

fun writeShowLimitDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

fun showFourStepBottomSheet(
    scope: CoroutineScope,
    onBeforeShow: () -> Unit,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    currentSheetTypeState: State<ManageSchedulesBottomSheetType?>,
    sheetType: ManageSchedulesBottomSheetType,
) {
    scope.launch {
        onBeforeShow()
        // The current type is read inside the coroutine after onBeforeShow, not when the coroutine
        // was launched. The sheet snaps to HalfCollapsed only when that type differs from the one
        // requested, so asking for the same sheet again does not snap it.
        if (readManageSchedulesBottomSheetType(currentSheetTypeState) != sheetType) {
            fourStepSheetState.snapTo(BottomSheetSnapState.HalfCollapsed)
        }
    }
}

// Shows the limit dialog instead of opening a new schedule once the limit is reached
fun onAddScheduleClicked(
    content: SchedulesOverviewUiState.Content,
    openCreateSchedule: (ScheduleTemplate?) -> Unit,
    showLimitDialogState: MutableState<Boolean>,
) {
    // At the limit, only the dialog flag is set. Otherwise creation opens with a null template.
    if (content.isScheduleLimitReached) {
        writeShowLimitDialog(showLimitDialogState, true)
    } else {
        openCreateSchedule(null)
    }
}

fun snapFourStepBottomSheet(fourStepSheetState: FourStepModalBottomSheetStateWrapper, newSnapState: BottomSheetSnapState) {
    fourStepSheetState.snapTo(newSnapState)
}

fun readOnStopCallback(state: State<KFunction<*>>): KFunction<*> {
    return state.value
}

fun readScheduleScreenEvent(state: MutableState<ScheduleScreenEvent>): ScheduleScreenEvent {
    return state.value
}

fun readTrackScreenCallback(state: State<KFunction<*>>): KFunction<*> {
    return state.value
}

fun readScheduleBlocksMap(state: MutableState<Map<*, *>>): Map<*, *> {
    return state.value
}

fun writeScheduleScreenEvent(state: MutableState<ScheduleScreenEvent>, event: ScheduleScreenEvent) {
    state.value = event
}

fun onViewTypeChanged(viewTypeState: MutableState<SchedulesOverviewViewType>, newScheduleViewType: SchedulesOverviewViewType) {
    writeViewType(viewTypeState, newScheduleViewType)
}

fun writeScheduleBlocksMap(state: MutableState<Map<*, *>>, map: Map<*, *>) {
    state.value = map
}

fun readTrackEventCallback(state: State<Function1<Any?, Unit>>): Function1<Any?, Unit> {
    return state.value
}

fun openScheduleInCalendar(
    onViewTypeChange: (SchedulesOverviewViewType) -> Unit,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    overviewViewModel: SchedulesOverviewViewModel,
    selectedScheduleIdState: MutableState<String?>,
    scheduleId: String?,
) {
    // The selected id is written before the view type switches to calendar. Every call also snaps
    // the sheet to HalfCollapsed and sets the calendar mode to DAY_7, whatever was showing before.
    writeSelectedScheduleId(selectedScheduleIdState, scheduleId)
    onViewTypeChange(SchedulesOverviewViewType.CALENDAR)
    fourStepSheetState.snapTo(BottomSheetSnapState.HalfCollapsed)
    overviewViewModel.setSchedulesCalendarViewMode(SchedulesCalendarViewMode.DAY_7)
}

fun dismissLimitScheduleBottomSheet(calendarViewModel: SchedulesCalendarViewModel) {
    calendarViewModel.updateShowBottomSheetLimitSchedule(false)
}

fun switchToListView(onAction: () -> Unit, onViewTypeChange: (SchedulesOverviewViewType) -> Unit) {
    onAction()
    onViewTypeChange(SchedulesOverviewViewType.LIST)
}

fun dismissLongPressLimitScheduleBottomSheet(calendarViewModel: SchedulesCalendarViewModel) {
    calendarViewModel.updateShowOnLongPressBottomSheetLimitSchedule(false)
}

// Asks before discarding an open schedule sheet, closes the first-schedule sheet, otherwise leaves the screen
fun onBackClicked(
    openSheet: (SchedulesOverviewScreenBottomSheetType) -> Unit,
    closeFirstScheduleSheet: () -> Unit,
    scope: CoroutineScope,
    calendarViewModel: SchedulesCalendarViewModel,
    changesConfirmedState: MutableState<Boolean>,
    currentSheetTypeState: State<ManageSchedulesBottomSheetType?>,
    overviewSheetTypeState: MutableState<SchedulesOverviewScreenBottomSheetType?>,
    snackbarHostState: SnackbarHostState,
    navigateBack: () -> Unit,
) {
    // Discarding is only asked about when changes are not yet confirmed and a manage sheet type is
    // set. A confirmed flag lets back fall through to the first-schedule check or to navigation.
    if (!readFlag(changesConfirmedState) && readManageSchedulesBottomSheetType(currentSheetTypeState) != null) {
        openSheet(SchedulesOverviewScreenBottomSheetType.DiscardChanges)
    } else if (readSheetType(overviewSheetTypeState) == SchedulesOverviewScreenBottomSheetType.FirstSchedule) {
        closeFirstScheduleSheet()
    } else {
        scope.launch {
            // The snackbar is dismissed before navigating, in the same coroutine, so it is not
            // left showing.
            snackbarHostState.currentSnackbarData?.dismiss()
            navigateBack()
        }
    }
    // The scroll reset runs on every back path, including the one that only opens the discard
    // sheet and stays on the screen.
    calendarViewModel.setDeviceSchedulesScrollPosition(ScheduleScrollBus.defaultPosition())
}

fun readShowLimitDialog(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun openInfoSheet(openSheet: (SchedulesOverviewScreenBottomSheetType) -> Unit) {
    openSheet(SchedulesOverviewScreenBottomSheetType.Info)
}

fun onViewTypeSelected(onViewTypeChange: (SchedulesOverviewViewType) -> Unit, viewType: SchedulesOverviewViewType) {
    onViewTypeChange(viewType)
}

fun openDeleteAllSheet(openSheet: (SchedulesOverviewScreenBottomSheetType) -> Unit) {
    openSheet(SchedulesOverviewScreenBottomSheetType.DeleteAll)
}

fun onScheduleItemClicked(onSelectScheduleItem: (ScheduleItem) -> Unit, it: ScheduleItem) {
    onSelectScheduleItem(it)
}

fun openOptionsSheet(openSheet: (SchedulesOverviewScreenBottomSheetType) -> Unit) {
    openSheet(SchedulesOverviewScreenBottomSheetType.Options)
}

fun onShowDeleteAllDialog(state: MutableState<Boolean>) {
    writeShowDeleteAllDialog(state, true)
}

fun onTemplateSelected(openManageSheet: (ManageSchedulesBottomSheetType) -> Unit, scheduleTemplate: ScheduleTemplate) {
    openManageSheet(ManageSchedulesBottomSheetType.CreateSchedule(scheduleTemplate))
}

fun onEditScheduleItem(onEditSchedule: (ScheduleItem) -> Unit, it: ScheduleItem) {
    onEditSchedule(it)
}

// Keeps the undo list while there are changes, otherwise resets the calendar
fun onScheduleSetupUpdated(
    calendarViewModel: SchedulesCalendarViewModel,
    scheduleSetupEntity: ScheduleSetupEntity,
    list: List<*>?,
) {
    // A null list and an empty list are treated alike: both reset the calendar state instead of
    // storing an undo list.
    val collection = list as Collection<*>?
    if (collection != null && !collection.isEmpty()) {
        calendarViewModel.updateListScheduleToUndo(list, scheduleSetupEntity)
    } else {
        calendarViewModel.resetUiState()
    }
}

fun onScheduleBayTypeClicked(onSelectBayType: (DiffuserBayType) -> Unit, it: ScheduleItem) {
    onSelectBayType(it.scheduleEntity.bayType)
}

fun newHiddenFlagState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

fun onScheduleItemOptions(onScheduleItemSelected: (ScheduleItem) -> Unit, it: ScheduleItem) {
    onScheduleItemSelected(it)
}

// Tracks the screen on start, reopens the last schedule sheet on resume and stops tracking on stop
fun DisposableEffectScope.observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    screenName: String,
    intuitiveSchedule: IntuitiveSchedule,
    showFirstScheduleSheet: Boolean,
    openSheet: (SchedulesOverviewScreenBottomSheetType) -> Unit,
    openManageSheet: (ManageSchedulesBottomSheetType) -> Unit,
    trackScreenState: State<KFunction<*>>,
    currentSheetTypeState: State<ManageSchedulesBottomSheetType?>,
    onStopState: State<KFunction<*>>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { owner, event ->
        handleLifecycleEvent(
            screenName,
            intuitiveSchedule,
            showFirstScheduleSheet,
            openSheet,
            openManageSheet,
            trackScreenState,
            currentSheetTypeState,
            onStopState,
            owner,
            event,
        )
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops the lifecycle from calling these callbacks after the
    // effect leaves composition.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

fun writeSheetTypeState(state: MutableState<SchedulesOverviewScreenBottomSheetType?>, type: SchedulesOverviewScreenBottomSheetType) {
    writeSheetType(state, type)
}

fun launchDialogAction(
    scope: CoroutineScope,
    onAction: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    dialogVisibleState: MutableState<Boolean>,
) {
    scope.launch {
        // onAction receives the visibility value read before it is cleared. onDismiss runs only
        // after the flag is false.
        onAction(dialogVisibleState.value)
        dialogVisibleState.value = false
        onDismiss()
    }
}

/**
 * The callbacks are held as KFunction in State and cast to a fixed arity only when the event
 * arrives. A stored function with a different parameter list fails with ClassCastException on
 * ON_START or ON_STOP, not when it is stored. Reading through State means the observer always
 * calls the latest callback without being registered again.
 */
@Suppress("UNCHECKED_CAST")
fun handleLifecycleEvent(
    screenName: String,
    intuitiveSchedule: IntuitiveSchedule,
    showFirstScheduleSheet: Boolean,
    openSheet: (SchedulesOverviewScreenBottomSheetType) -> Unit,
    openManageSheet: (ManageSchedulesBottomSheetType) -> Unit,
    trackScreenState: State<KFunction<*>>,
    currentSheetTypeState: State<ManageSchedulesBottomSheetType?>,
    onStopState: State<KFunction<*>>,
    owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    if (event == Lifecycle.Event.ON_START) {
        (readTrackScreenCallback(trackScreenState) as (String, Boolean, Any?) -> Unit).invoke(
            screenName,
            isOnboarding(intuitiveSchedule.toScheduleScreenEvent()),
            intuitiveSchedule.trackingVariant,
        )
        // This runs on every ON_START, not just the first one. While showFirstScheduleSheet stays
        // true, the first-schedule sheet opens again each time the screen returns from the
        // background.
        if (showFirstScheduleSheet) {
            openSheet(SchedulesOverviewScreenBottomSheetType.FirstSchedule)
        }
    }
    // On resume, a new CreateSchedule or EditSchedule is built from the stored type's payload and
    // passed to openManageSheet, rather than passing the stored instance. Any other non-null sheet
    // type is left as it is.
    if (event == Lifecycle.Event.ON_RESUME && readManageSchedulesBottomSheetType(currentSheetTypeState) != null) {
        if (readManageSchedulesBottomSheetType(currentSheetTypeState) is ManageSchedulesBottomSheetType.CreateSchedule) {
            val type = readManageSchedulesBottomSheetType(currentSheetTypeState)
            val template = (type as ManageSchedulesBottomSheetType.CreateSchedule).scheduleTemplate
            openManageSheet(ManageSchedulesBottomSheetType.CreateSchedule(template))
        } else if (readManageSchedulesBottomSheetType(currentSheetTypeState) is ManageSchedulesBottomSheetType.EditSchedule) {
            val type = readManageSchedulesBottomSheetType(currentSheetTypeState)
            val item = (type as ManageSchedulesBottomSheetType.EditSchedule).scheduleItem
            val type1 = readManageSchedulesBottomSheetType(currentSheetTypeState)
            val map = (type1 as ManageSchedulesBottomSheetType.EditSchedule).scheduleBlocks
            openManageSheet(ManageSchedulesBottomSheetType.EditSchedule(item, map))
        }
    }
    if (event == Lifecycle.Event.ON_STOP) {
        (readOnStopCallback(onStopState) as () -> Unit).invoke()
    }
}

fun onAddAnotherScheduleClicked(
    trackEvent: (AddAnotherScheduleTapped) -> Unit,
    openAddSchedule: () -> Unit,
    screenEventState: MutableState<ScheduleScreenEvent>,
) {
    // The tap is tracked before the add flow opens, using the screen event held in state at the
    // time of the tap.
    trackEvent(
        AddAnotherScheduleTapped(
            readScheduleScreenEvent(screenEventState),
            SchedulesVariant.INTUITIVE_V1.serializedName,
        )
    )
    openAddSchedule()
}

fun onDismissRequest(onDismiss: () -> Unit) {
    onDismiss()
}

fun dismissLimitDialog(state: MutableState<Boolean>) {
    writeShowLimitDialog(state, false)
}

fun noOp() {
}

fun onCreateScheduleFromTemplate(openManageSheet: (ManageSchedulesBottomSheetType) -> Unit, template: ScheduleTemplate?) {
    openManageSheet(ManageSchedulesBottomSheetType.CreateSchedule(template))
}

fun writeShowDeleteAllDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

fun resetCalendarAndClose(calendarViewModel: SchedulesCalendarViewModel, onClose: () -> Unit) {
    calendarViewModel.resetUiState()
    onClose()
}

fun handleSnackbarResult(result: SnackbarResult, onActionPerformed: () -> Unit, onDismissed: () -> Unit) {
    when (result) {
        // Both snackbar results lead to exactly one callback, so every way the snackbar can end is
        // handled.
        SnackbarResult.ActionPerformed -> {
            onActionPerformed()
            return
        }
        SnackbarResult.Dismissed -> {
            onDismissed()
            return
        }
    }
}

fun readCalendarUiState(state: State<CalendarUiState>): CalendarUiState {
    return state.value
}

fun onCloseClicked(onClose: () -> Unit) {
    onClose()
}

fun newDialogFlagState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

fun confirmAndContinue(onContinue: () -> Unit, confirmedState: MutableState<Boolean>) {
    // The confirmed flag is written before onContinue, so anything onContinue triggers already
    // sees the changes as confirmed.
    writeToggleFlag(confirmedState, true)
    onContinue()
}

fun readHasUnsavedChanges(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun deleteAllSchedulesAndClose(overviewViewModel: SchedulesOverviewViewModel, onClose: () -> Unit) {
    // onClose runs right after deleteAllSchedules returns, with no check on its result.
    overviewViewModel.deleteAllSchedules()
    onClose()
}

fun writeHasUnsavedChanges(state: MutableState<Boolean>, hasChanges: Boolean) {
    state.value = hasChanges
}

fun updateSingleScheduleBlockAndClose(
    calendarViewModel: SchedulesCalendarViewModel,
    overviewViewModel: SchedulesOverviewViewModel,
    screenName: String,
    onClose: () -> Unit,
) {
    // refreshSchedules is passed as a reference, so the overview refresh is left to the calendar
    // view model. onClose runs right after the call returns.
    calendarViewModel.updateSingleScheduleBlock(overviewViewModel::refreshSchedules, screenName)
    onClose()
}

fun readShowDeleteAllDialog(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun updateMultiScheduleBlockAndClose(
    calendarViewModel: SchedulesCalendarViewModel,
    overviewViewModel: SchedulesOverviewViewModel,
    screenName: String,
    onClose: () -> Unit,
) {
    calendarViewModel.updateMultiScheduleBlock(overviewViewModel::refreshSchedules, screenName)
    onClose()
}

fun toggleViewType(onViewTypeChange: (SchedulesOverviewViewType) -> Unit, viewType: SchedulesOverviewViewType) {
    onViewTypeChange(viewType.inverse())
}

fun resetCalendarAfterEditAndClose(calendarViewModel: SchedulesCalendarViewModel, onClose: () -> Unit) {
    calendarViewModel.resetUiState()
    onClose()
}

fun showOrHide(show: Boolean, onShow: () -> Unit, onHide: () -> Unit) {
    if (show) {
        onShow()
    } else {
        onHide()
    }
}

fun updateMultiScheduleBlockFromLongPressAndClose(
    calendarViewModel: SchedulesCalendarViewModel,
    overviewViewModel: SchedulesOverviewViewModel,
    screenName: String,
    onClose: () -> Unit,
) {
    calendarViewModel.updateMultiScheduleBlock(overviewViewModel::refreshSchedules, screenName)
    onClose()
}

fun onConfirmClicked(onConfirm: () -> Unit) {
    onConfirm()
}

fun resetCalendarAfterDiscardAndClose(calendarViewModel: SchedulesCalendarViewModel, onClose: () -> Unit) {
    calendarViewModel.resetUiState()
    onClose()
}

fun onCancelClicked(onCancel: () -> Unit) {
    onCancel()
}

// Marks the list for a refresh when a schedule is picked from the list view
fun onScheduleSelected(
    refreshState: MutableState<Boolean>,
    onSelectSchedule: (String?, Any?) -> Unit,
    scheduleId: String?,
    content: SchedulesOverviewUiState.Content,
    viewTypeState: MutableState<SchedulesOverviewViewType>,
) {
    // The refresh flag is only ever set to true here, and only in list view. Calendar selections
    // leave it unchanged, and clearing it has to happen elsewhere.
    if (readViewType(viewTypeState) == SchedulesOverviewViewType.LIST) {
        refreshState.value = true
    }
    onSelectSchedule(scheduleId, content.overviewState)
}
