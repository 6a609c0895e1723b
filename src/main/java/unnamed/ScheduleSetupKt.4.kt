package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScheduleScreenEvent
import com.daldevio.base.analytics.ScheduleSetupEditScreenEvent
import com.daldevio.base.analytics.ScheduleSetupNewScreenEvent
import com.daldevio.base.analytics.ScheduleVariantEvent
import com.daldevio.scheduling.intuitiveschedules.AppFlowMapper
import com.daldevio.scheduling.intuitiveschedules.setup.SchedulesLimitReachedException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import unnamed.ScheduleScreenState.ScheduleErrorState
import unnamed.ScheduleScreenState.ScheduleLoadedState
import unnamed.ScheduleScreenState.ScheduleSavedState

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ScheduleSetupScreen(
    setupViewModel: ScheduleSetupViewModel,
    onBackButtonClicked: () -> Unit,
    onFinishSetup: () -> Unit,
    overviewScheduleUpdateData: (
        newSchedule: ScheduleSetupEntity,
        existingSchedule: ScheduleEntity?
    ) -> Unit,
) {
    val scrollState = rememberScrollState()
    val uiState by setupViewModel.stateFlow.collectAsStateWithLifecycle()
    val context = LocalSchedulingFlow.current
    // rememberSaveable keeps dialog visibility across configuration changes, unlike the sheet
    // value below.
    val showDeleteDialogState = rememberSaveable { mutableStateOf(false) }
    val showConflictDialogState = rememberSaveable { mutableStateOf(false) }
    // Ask before leaving when there are unsaved changes.
    val onBackClicked: () -> Unit = {
        if (uiState is ScheduleLoadedState && setupViewModel.hasPendingChanges()) {
            showConflictDialogState.value = true
        } else {
            onBackButtonClicked()
        }
    }
    val timeField = rememberSaveable { mutableStateOf(SetupTimeField.START_TIME) }
    // Plain remember, so this is reset to Hidden whenever the screen is recreated.
    val sheetStateValue = remember { mutableStateOf(ModalBottomSheetValue.Hidden) }
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { newState ->
            sheetStateValue.value = newState
            if (newState == ModalBottomSheetValue.Hidden) {
                timeField.value = SetupTimeField.START_TIME
            }
            true
        },
        skipHalfExpanded = true
    )
    val showTimeSheet: () -> Unit = {
        scope.launch {
            sheetState.show()
        }
    }
    val hideTimeSheet: () -> Unit = {
        scope.launch {
            sheetState.hide()
        }.invokeOnCompletion {
            timeField.value = SetupTimeField.START_TIME
        }
    }
    // Back first closes an open time sheet; only a hidden sheet passes back to the unsaved-changes
    // check.
    val handleBackAction: () -> Unit = {
        when (sheetState.currentValue) {
            ModalBottomSheetValue.Expanded,
            ModalBottomSheetValue.HalfExpanded -> hideTimeSheet()

            ModalBottomSheetValue.Hidden -> onBackClicked()
        }
    }
    BackHandler(onBack = handleBackAction)

    // Any mode other than CREATE_SCHEDULE is logged as an edit.
    val screenAnalyticsEvent: ScheduleScreenEvent = if (setupViewModel.setupMode == SetupMode.CREATE_SCHEDULE) {
        ScheduleSetupNewScreenEvent(
            type = AppFlowMapper.toAnalyticsFlow(context),
            eventVariant = ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1
        )
    } else {
        ScheduleSetupEditScreenEvent(
            type = AppFlowMapper.toAnalyticsFlow(context),
            eventVariant = ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
        )
    }

    AnalyticsScreenLog(screenAnalyticsEvent, LocalLifecycleOwner.current)

    // Finish the setup once the schedule has been saved.
    val currentOnFinishSetup by rememberUpdatedState(onFinishSetup)
    LaunchedEffect(uiState) {
        if (uiState is ScheduleSavedState) {
            currentOnFinishSetup()
        }
    }
    val lightScrollOffset = dimensionResource(R.dimen.schedule_setup_light_scroll_offset)
    val scrollOffsetPx: Float

    // The effect below is keyed on Unit, so it keeps the pixel value captured when it first
    // starts.
    scrollOffsetPx = with(LocalDensity.current) { lightScrollOffset.toPx() }
    // Scroll to the light settings whenever they change after the first loaded state.
    LaunchedEffect(Unit) {
        // Scrolls only when the light toggle changes after the first settled load. Loading states
        // are filtered out, drop(1) skips the initial value so opening the screen does not scroll,
        // and collectLatest cancels a running scroll if the toggle flips again.
        snapshotFlow { uiState }
            .filterIsInstance<ScheduleLoadedState>()
            .filter { !it.isLoading }
            .distinctUntilChangedBy { it.entity.lightSettings.isEnabled }
            .drop(1)
            .collectLatest {
                scrollState.animateScrollTo(scrollOffsetPx.toInt())
            }
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // uiState is a delegated property, so it cannot be smart-cast and needs explicit casts.
        if (uiState is ScheduleLoadedState && !(uiState as ScheduleLoadedState).isLoading) {
            val loadedState = uiState as ScheduleLoadedState

            ModalBottomSheetLayout(
                sheetContent = {
                    ScheduleSetupTimeSheet(
                        initialTimeSelected = timeField.value,
                        entity = loadedState.entity,
                        updateTimeRange = { startTime, endTime ->
                            setupViewModel.updateTimeRange(
                                startTimeUpdate = startTime,
                                endTimeUpdate = endTime
                            )
                        },
                        dismissTimeSheet = hideTimeSheet
                    )
                },
                sheetState = sheetState
            ) {
                ScheduleSetupContent(
                    state = loadedState,
                    mode = setupViewModel.setupMode,
                    onBackButtonClicked = onBackClicked,
                    onUpdateLightSetting = setupViewModel::updateLightSettings,
                    onUpdateBayTypeSetting = setupViewModel::updateBayType,
                    onUpdateScheduleName = setupViewModel::updateScheduleName,
                    onUpdateScheduleEntity = setupViewModel::updateEntity,
                    onUpdateDaySelection = setupViewModel::updateDaySelection,
                    onFragranceIntensityChange = setupViewModel::updateFragranceIntensity,
                    onStartTimeUpdate = {
                        timeField.value = SetupTimeField.START_TIME
                        showTimeSheet()
                    },
                    onStopTimeUpdate = {
                        timeField.value = SetupTimeField.STOP_TIME
                        showTimeSheet()
                    },
                    onSaveSchedule = { entity ->
                        setupViewModel.saveSchedule(
                            entityToSave = entity,
                            parentFlow = AppFlowMapper.toAnalyticsFlow(context),
                            overviewScheduleUpdateData = overviewScheduleUpdateData,
                        )
                    },
                    onDeleteScheduleClicked = {
                        showDeleteDialogState.value = true
                    },
                    hasPendingChanges = setupViewModel.hasPendingChanges(),
                    scrollState = scrollState
                )
            }

            if (showDeleteDialogState.value) {
                DeleteScheduleDialog(
                    onDeleteConfirmed = {
                        setupViewModel.deleteSchedule(
                            parentFlow = AppFlowMapper.toAnalyticsFlow(context),
                            overviewScheduleUpdateData = overviewScheduleUpdateData,
                        )
                        showDeleteDialogState.value = false
                    },
                    onDialogDismissed = {
                        showDeleteDialogState.value = false
                    }
                )
            }

            if (showConflictDialogState.value) {
                val entity = loadedState.entity
                ScheduleConflictDialog(
                    needsUndo = entity.isConfigured(),
                    onUpdateAndSaveSchedule = {
                        onConfirmScheduleClicked(
                            entity,
                            setupViewModel,
                            context,
                            overviewScheduleUpdateData,
                            showConflictDialogState
                        )
                    },
                    onUndoSaveSchedule = {
                        showConflictDialogState.value = false
                        setupViewModel.discardChanges(AppFlowMapper.toAnalyticsFlow(context))
                        onBackButtonClicked()
                    },
                    onDialogDismissed = {
                        showConflictDialogState.value = false
                    }
                )
            }

            // Both buttons end the setup, so a timer conflict cannot be resolved from this screen.
            if (loadedState.conflict is ScheduleConflict.TimerConflict) {
                TimerConflictDialog(
                    onCancelClicked = onFinishSetup,
                    onExitClicked = onFinishSetup
                )
            }
        } else {
            ProgressPlaceholder(modifier = Modifier.align(Alignment.Center))
        }

        // Drawn over the progress placeholder, because an error state is not a loaded state. Both
        // dialogs exit through onBackClicked, which outside the loaded state always leaves
        // directly.
        if (uiState is ScheduleErrorState) {
            when (val throwable = (uiState as ScheduleErrorState).error) {
                is SchedulesLimitReachedException -> {
                    SchedulesLimitDialog(
                        numOfSchedules = throwable.scheduleLimit,
                        onExitClicked = onBackClicked
                    )
                }

                else -> {
                    ScheduleSetupFailureDialog(onCloseClicked = onBackClicked, failure = throwable)
                }
            }
        }

        ViewModelMessageHandler(setupViewModel)
    }
}
