package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Divider
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.base.analytics.ScreenEvents.SchedulesCalendarScreenEvent
import com.daldevio.base.analytics.ScreenEvents.SchedulesListScreenEvent
import com.daldevio.base.analytics.UndoDeleteScheduleTapped
import com.daldevio.base.analytics.UndoReplaceScheduleTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.toFlowId
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarView
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewUiState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewType
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewV2
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate.Created
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate.Deleted
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate.ScheduleUpdateDetails
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem as ScheduleItemType
import unnamed.AddScheduleFloatingActionBar
import unnamed.ColorRes2
import unnamed.OverMidnightWarningUiState
import unnamed.ScheduleSetupItemChange
import unnamed.ScheduleStringIds
import unnamed.SchedulesLimitDialog
import unnamed.toScheduleSetup

@Composable
private fun SchedulesOverviewContent(
    content: SchedulesOverviewUiState.Content,
    overMidnightWarningUiState: OverMidnightWarningUiState,
    schedulingFlow: IntuitiveSchedule,
    onOverviewResult: (DiffuserBayType) -> Unit,
    onItemClick: (ScheduleItemType) -> Unit,
    onBayTypeChange: (DiffuserBayType) -> Unit,
    onItemToggle: (ScheduleItemType, Boolean) -> Unit,
    onOverMidnightConfirm: () -> Unit,
    onOverMidnightDismiss: () -> Unit,
    onOverviewAction: () -> Unit,
    onScreenEvent: (ScheduleScreenEvent) -> Unit,
    onLogEvent: (AnalyticsEvent) -> Unit,
    onAddAnother: () -> Unit,
    onHeaderAction: () -> Unit,
    viewType: SchedulesOverviewViewType,
    onViewTypeChange: (SchedulesOverviewViewType) -> Unit,
    onHeaderClose: () -> Unit,
    isOverMidnight: Boolean = false,
    scheduleSetupChange: ScheduleSetupItemChange? = null,
    viewMode: SchedulesCalendarViewMode,
    filterText: String? = null,
    onClearFilter: () -> Unit,
    sheetState: BottomSheetSnapState,
    onScheduleTemplateIgnored: (ScheduleTemplate) -> Unit = {
        ignoreDefaultNames(it)
    },
    bayType: DiffuserBayType,
    deviceId: String,
    onScheduleUpdate: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    onShowMultiBlocks: () -> Unit,
    onDismissLimit: () -> Unit,
    onDismissLongPress: () -> Unit,
    model: SchedulesCalendarViewModel,
    snackbarHostState: SnackbarHostState,
    isBackFromAwaySettings: MutableState<Boolean>
) {
    // Two independent scroll states, handed to the V2 calendar as systemInsets and scrollModifier.
    val systemInsets = rememberScrollState()
    val scrollModifier = rememberScrollState()

    // Saved across recreation, unlike limitDialogVisible below, which resets to hidden.
    val showLimitDialog = rememberSaveable { createFlagState() }
    val calendarViewState = model.uiState.collectAsState()
    val corouteScope = rememberCoroutineScope()
    val showOverMidnightWarning = rememberSaveable { createToggleState() }
    val limitDialogVisible = remember { mutableStateOf(false) }
    // Starts as the calendar event; the viewType effect replaces it on first launch.
    val currentScreenEvent = remember{
        mutableStateOf<ScheduleScreenEvent>(SchedulesCalendarScreenEvent(schedulingFlow.toFlowId(), ScheduleVariantEvent.SCHEDULE_V2))
    }
    // Rebuilt when content changes so the limit check uses the current schedule count.
    val onAddAnotherScheduleTapped = remember(onOverviewResult, content) {
        {
            handleOverviewResult(content, onOverviewResult, limitDialogVisible)
        }
    }
    // The effect calls the latest onScreenEvent without restarting when the caller passes a new
    // lambda.
    val onViewChangeCallback = rememberUpdatedState(onScreenEvent)
    // Returning from away settings forces the list view. The flag is cleared before the relaunch
    // that change triggers, so the redirect does not repeat.
    LaunchedEffect(viewType) {
        if (isBackFromAwaySettings.value) {
            onViewTypeChange(SchedulesOverviewViewType.LIST)
            isBackFromAwaySettings.value = false
        }
        // The screen event is stored before it is sent, so later undo and action logs carry the
        // event of the visible view.
        if (SchedulesOverviewViewType.CALENDAR == viewType) {
            setCurrentScheduleScreenEvent(
                currentScreenEvent, SchedulesCalendarScreenEvent(
                    schedulingFlow.toFlowId(),
                    ScheduleVariantEvent.SCHEDULE_V2
                )
            )
            getOnViewChangeCallback(onViewChangeCallback).invoke(getCurrentScheduleScreenEvent(currentScreenEvent))
        } else {
            setCurrentScheduleScreenEvent(
                currentScreenEvent,
                SchedulesListScreenEvent(
                    schedulingFlow.toFlowId(),
                    ScheduleVariantEvent.SCHEDULE_V2
                )
            )
            getOnViewChangeCallback(onViewChangeCallback).invoke(getCurrentScheduleScreenEvent(currentScreenEvent))
        }
    }

    val showMultiBlocksSchedulesBottomSheet =
        getSchedulesViewState(calendarViewState).showMultiBlocksBottomSheet()
    // The flag is cleared right after the callback so the sheet opens once per request. A flag
    // left true would keep the key unchanged and suppress the next request.
    LaunchedEffect(showMultiBlocksSchedulesBottomSheet) {
        val currentSchedulesView = getCurrentSchedulesView(calendarViewState)
        if (currentSchedulesView.showMultiBlocksBottomSheet()) {
            onShowMultiBlocks()
            model.updateShowBottomSheetMultiBlocksSchedules(false)
        }
    }

    val showLimitScheduleBottomSheet =
        getSchedulesViewState(calendarViewState).showLimitSheet()
    // onReset clears the model's sheet flag so a later request can open the sheet again.
    ShowBottomSheetOnStateChange(
        show = showLimitScheduleBottomSheet,
        onDismissComplete = onDismissLimit,
        onReset = {
            dismissLimitScheduleSheet(model)
        })

    val showLongPressLimitScheduleBottomSheet =
        getSchedulesViewState(calendarViewState).showLongPressLimitSheet()

    // Same pattern as the limit sheet, driven by the long-press flag.
    ShowBottomSheetOnStateChange(
        show = showLongPressLimitScheduleBottomSheet,
        onDismissComplete = onDismissLongPress,
        onReset = {
            dismissLongPressLimitSheet(model)
        })

    // The warning shows only in calendar view while a warning is required and has not been
    // dismissed. Switching to list hides it again.
    LaunchedEffect(overMidnightWarningUiState, viewType) {
        updateVisibleState(
            showOverMidnightWarning,
            viewType == SchedulesOverviewViewType.CALENDAR &&
                    !overMidnightWarningUiState.isDismissed() &&
                    overMidnightWarningUiState.isWarningRequired()
        )
    }


    val deleteString = stringResource(ScheduleStringIds.snackbar_schedules_delete_text)
    val undoString = stringResource(ScheduleStringIds.snackbar_schedules_delete_undo)

    val showDeleteSnackbar = getSchedulesViewState(calendarViewState).showDeleteSnackbar()
    // Keyed on a Boolean, so it relaunches only when the flag flips. A true that is never reset
    // would block the next delete snackbar.
    LaunchedEffect(showDeleteSnackbar) {
        if (getCurrentSchedulesView(calendarViewState).showDeleteSnackbar()) {
            val result = snackbarHostState.showSnackbar(
                message = deleteString,
                actionLabel = undoString,
                withDismissAction = false,
                duration = SnackbarDuration.Short
            )
            // Captured after the snackbar returns so undo and confirm act on the schedule selected
            // at that moment.
            val currentWidget = getCurrentSchedulesView(calendarViewState)
            handleSnackbarResult(
                result,
                onUndo = {
                    onLogEvent.invoke(
                        UndoDeleteScheduleTapped(
                            getCurrentScheduleScreenEvent(currentScreenEvent),
                            undoString
                        )
                    )
                    currentWidget.selectedSchedule()?.let {
                        // Undo re-reports the selected schedule as created, and the model delete
                        // is never called on this path.
                        onScheduleUpdate.invoke(it, Created("0"))
                    }
                },
                onConfirm = {
                    model.deleteSchedule(
                        deviceId,
                        currentWidget.selectedSchedule(),
                        onScheduleUpdate
                    )
                    model.resetUiState()
                }
            )
        }
    }

    val conflictString = stringResource(ScheduleStringIds.snackbar_conflict_schedules_text)
    val conflictingSchedules = getSchedulesViewState(calendarViewState).conflictingSchedules()
    // Keyed on the first conflicting schedule only. A new conflict list that starts with the same
    // schedule does not relaunch the effect, and an empty list keys on null.
    LaunchedEffect(conflictingSchedules.firstOrNull()) {

        // The snapshot that produced the key may be stale by the time the coroutine runs, so the
        // live state is read again here.
        if (getCurrentSchedulesView(calendarViewState).conflictingSchedules().isNotEmpty()) {
            val result = snackbarHostState.showSnackbar(
                message = conflictString,
                actionLabel = undoString,
                withDismissAction = false,
                duration = SnackbarDuration.Short
            )

            // Read after showSnackbar resumes, because the calendar state may have changed while
            // the snackbar was visible.
            val currentWidget = getCurrentSchedulesView(calendarViewState)
            val singleBlockScheduleUpdated = currentWidget.currentSchedule()
            handleSnackbarResult(
                result,
                onUndo = {
                    onLogEvent.invoke(
                        UndoReplaceScheduleTapped(
                            getCurrentScheduleScreenEvent(currentScreenEvent),
                            undoString
                        )
                    )
                    if (singleBlockScheduleUpdated != null) {
                        // Undo of a replace: if a single-block original exists, it is reported
                        // deleted before the edited schedule is re-reported. Then the schedules
                        // the conflict would have replaced are recreated.
                        val originalSchedule = currentWidget.originalSchedule()
                        if (currentWidget.isSingleBlock() && originalSchedule != null) {
                            // A schedule with no name is reported with an empty string rather than
                            // skipped.
                            onScheduleUpdate.invoke(originalSchedule, Deleted(originalSchedule.scheduleName() ?: ""))
                        }
                        onScheduleUpdate.invoke(
                            singleBlockScheduleUpdated,
                            ScheduleUpdateDetails(singleBlockScheduleUpdated.scheduleName() ?: ""))

                        currentWidget.conflictingSchedules()
                            .map {
                                it.toScheduleSetup()
                            }.also {
                                model.createSchedules(it, onScheduleUpdate)
                                model.resetUiState()
                            }

                    } else {
                        val selectedSchedule =
                            currentWidget.selectedSchedule() ?: return@handleSnackbarResult
                        onScheduleUpdate.invoke(selectedSchedule, Deleted(selectedSchedule.scheduleName() ?: ""))
                        // Undo of a newly placed schedule: the new one is reported deleted and the
                        // conflicting schedules it displaced are created again.
                        currentWidget.conflictingSchedules().map {
                            it.toScheduleSetup()
                        }.also {
                            model.createSchedules(it, onScheduleUpdate)
                            model.resetUiState()
                        }
                    }
                },
                onConfirm = {
                    if (currentWidget.isSingleBlock()) {
                        model.onUpdateScheduleSingleBlock(deviceId, onScheduleUpdate)
                    } else if (singleBlockScheduleUpdated == null) {
                        model.createSchedule(
                            currentWidget.selectedSchedule(),
                            onScheduleUpdate,
                            deviceId
                        )
                    } else {
                        model.updatedSchedule(
                            currentWidget.editedSchedule(),
                            deviceId,
                            onScheduleUpdate
                        )
                    }
                    model.resetUiState()
                }
            )
        }

    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SchedulesOverviewHeader(
                content = content,
                selectedViewType = viewType,
                calendarViewState = viewMode,
                onViewTypeSelected = { onViewTypeSelected(onViewTypeChange, it) },
                addAnotherSchedule = onAddAnother,
                onHeaderAction = onHeaderAction,
                onClose = onHeaderClose,
                filterText = onClearFilter,
                isOverMidnightEnabled = isOverMidnight,
            )
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Main content area (calendar view or list view)
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (viewType == SchedulesOverviewViewType.CALENDAR) {
                        // The calendar and its device id come from content. The deviceId parameter
                        // is passed separately to V2 for updates.
                        val scheduleMap = content.templatesMap()
                        val blockMap = content.blockMap()
                        val scheduleDeviceId = content.deviceId()
                        val scheduleContentPadding = PaddingValues(
                            start = PuraTheme.globalDimens.paddingSmall,
                            top = PuraTheme.globalDimens.paddingXlarge,
                            end = PuraTheme.globalDimens.paddingSmall,
                            bottom = PuraTheme.globalDimens.paddingLarge
                        )
                        // The older calendar is used only when both remote flags are off; either
                        // flag alone selects the V2 calendar.
                        if (!FeatureFlags.Remote.isSchedulesVersion2M3Enabled() &&
                            !FeatureFlags.Remote.isGestureHapticsScheduleEnabled()
                        ) {
                            SchedulesCalendarView(
                                scheduleMap = scheduleMap,
                                blockMap = blockMap,
                                deviceId = scheduleDeviceId,
                                onEventClick = remember(onItemClick) {
                                    { item -> onScheduleItemSelected(onItemClick, item) }
                                },
                                onBayTypeChange = remember(onBayTypeChange) {
                                    { item -> onBayTypeSelected(onBayTypeChange, item) }
                                },
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = scheduleContentPadding
                            )
                        } else {
                            // showDialogBox is the inverse of showLimitDialog. Once
                            // onEditDialogShown sets the flag, V2 is told not to show its dialog
                            // again, and because the flag is saved this holds across recreation.
                            SchedulesCalendarViewV2(
                                scheduleMap,
                                blockMap,
                                scheduleDeviceId,
                                onEventClick = remember(onItemClick) {
                                    { item -> onScheduleItemClicked(onItemClick, item) }
                                },
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = scheduleContentPadding,
                                scheduleSetupItemChange = scheduleSetupChange,
                                viewMode = viewMode,
                                sheetState = sheetState,
                                systemInsets = systemInsets,
                                scrollModifier = scrollModifier,
                                showDialogBox = getFlagState(showLimitDialog)
                                    .not(),
                                filterText = filterText,
                                onScheduleTemplateIgnored = onScheduleTemplateIgnored,
                                onEditDialogShown = remember(showLimitDialog) {
                                    { activateToggleState(showLimitDialog) }
                                },
                                bayType = bayType,
                                deviceId = deviceId,
                                onScheduleUpdate = onScheduleUpdate,
                                currentScreenEvent = getScheduleScreenEventState(currentScreenEvent),
                                onLogEvent = onLogEvent,
                                snackbarHostState = snackbarHostState
                            )
                        }
                        // The add button is hidden while the calendar is busy with an update, a delete or a pending schedule
                        val calendarState = getSchedulesViewState(calendarViewState)
                        // && binds tighter than ||, so the add button shows when nothing is
                        // updating, no delete snackbar is pending and no pending schedule exists,
                        // plus one more condition. In the over-midnight flow that condition is
                        // zero schedules; otherwise there is none. Once over-midnight schedules
                        // exist, the onboarding prompt's addAnother takes over this role.
                        if (!calendarState.isUpdating() &&
                            !calendarState.showDeleteSnackbar() &&
                            calendarState.pendingSchedule() == null &&
                            isOverMidnight &&
                            content.scheduleCount() == 0 ||
                            isOverMidnight.not() &&
                            !calendarState.isUpdating() &&
                            !calendarState.showDeleteSnackbar() &&
                            calendarState.pendingSchedule() == null
                        ) {
                            AddScheduleFloatingActionBar(
                                onClick = onAddAnotherScheduleTapped,
                                modifier = Modifier
                                    .padding(
                                        bottom = PuraTheme.globalDimens.padding32
                                    )
                                    .padding(
                                        end = PuraTheme.globalDimens.padding35
                                    )
                                    .align(Alignment.BottomEnd)
                            )
                        }

                    } else {
                        Divider(
                            color = colorResource(id = ColorRes2.global_border_color),
                            thickness = PuraTheme.globalDimens.dividerThickness
                        )
                        // The list view builds its schedule map with the current Context.
                        val scheduleList = content.scheduleMapFor(LocalContext.current)
                        ManageSchedulesScreen(
                            schedules = scheduleList,
                            blockMap = content.blockMap(),
                            onMoreOptionsClick = remember(onItemClick) {
                                { item -> onScheduleItemLongPressed(onItemClick, item) }
                            },
                            onToggleChanged = onItemToggle,
                        )
                    }


                }

                // Action prompt shown during the over-midnight flow once schedules exist
                if (isOverMidnight && content.scheduleCount() > 0) {
                    OnboardingActionPrompt(
                        onClick = remember(corouteScope, onLogEvent, onOverviewAction) {
                            {
                                // Runs through the remembered scope, and the current screen event
                                // state is passed in.
                                launchOverviewAction(
                                    corouteScope,
                                    onLogEvent,
                                    onOverviewAction,
                                    currentScreenEvent
                                )
                            }
                        },
                        addAnother = remember(onLogEvent, onAddAnotherScheduleTapped) {
                            {
                                // Logs against the current screen event, then runs the same
                                // limit-checked add action as the floating button.
                                logAddAnotherSchedule(
                                    onLogEvent,
                                    onAddAnotherScheduleTapped,
                                    currentScreenEvent
                                )
                            }
                        }
                    )
                }
            }

        }

        // Overlays
        if (getVisibleState(limitDialogVisible)) {
            // Shown with the current count; dismissing only clears the local visibility flag.
            SchedulesLimitDialog(
                currentSchedulesCount = content.scheduleCount(),
                onDismiss = {
                    clearFlagState(limitDialogVisible)
                }
            )
        }
        // Always composed; visibility comes from the saved toggle so it survives recreation.
        OverMidnightScheduleWarning(
            show = getToggleState(showOverMidnightWarning),
            onContinue = onOverMidnightConfirm,
            onDismiss = onOverMidnightDismiss,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}
