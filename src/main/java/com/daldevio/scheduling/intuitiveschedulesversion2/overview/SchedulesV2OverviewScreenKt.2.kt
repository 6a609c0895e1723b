package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.activity.compose.BackHandler
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.ScreenEvents.ScheduleDaysScreenEvent
import com.daldevio.base.analytics.isOnboarding
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.designsystem.components.bottomsheet.rememberFourStepModalBottomSheetWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.scheduling.intuitiveschedules.analyticsSourceOf
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewScreenBottomSheetType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewUiState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewType
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModelImpl
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import unnamed.FragranceData
import unnamed.LocalScheduleSource
import unnamed.SelectedSchedule

/**
 * SchedulesOverview screen
 */
@Composable
fun SchedulesV2OverviewScreen(
    deviceId: String,
    onBackClick: () -> Unit,
    onAddNewScheduleClick: (DiffuserBayType) -> Unit,
    onAddFragrance: (DiffuserBayType) -> Unit,
    onContinueOnboardingSetupClick: () -> Unit,
    diffuserBayType: DiffuserBayType = DiffuserBayType.FIRST_BAY,
    schedulesOverviewViewModel: SchedulesOverviewViewModel = viewModel(),
    schedulesTemplatesViewModel: SchedulesTemplatesViewModel = viewModel<SchedulesTemplatesViewModelImpl>(),
    schedulesCalendarViewModel: SchedulesCalendarViewModel = viewModel(),
    onAwayModeClick: (String, DiffuserModel) -> Unit,
) {

    val scheduleSource = LocalScheduleSource.current
    val onboarding = isOnboarding(analyticsSourceOf(LocalScheduleSource.current))
    // During onboarding the new schedules additionally need the onboarding flag
    val isSchedulesV2Enabled = if (onboarding) {
        FeatureFlags.Remote.isSchedulesVersion2Enabled() && FeatureFlags.Remote.isNewSchedules2OnboardingEnabled()
    } else {
        // Outside onboarding the onboarding flag is not consulted.
        FeatureFlags.Remote.isSchedulesVersion2Enabled()
    }

    //Collect the current UI state
    val uiState by schedulesOverviewViewModel.uiState.collectAsStateWithLifecycle()
    val overMidnightWarningUiState by schedulesOverviewViewModel.overMidnightWarningUiState.collectAsStateWithLifecycle()
    //Collect the current calendar view mode
    val uiStateCalendarMode by schedulesOverviewViewModel.schedulesCalendarViewMode.collectAsStateWithLifecycle()
    // These are held through rememberUpdatedState so the lifecycle observer always calls the
    // current view model's function, not the one captured when it was registered. The observer is
    // registered again only when lifecycleOwner changes.
    val startDataObservation = rememberUpdatedState(schedulesOverviewViewModel::startDataObservation)
    val stopDataObservation = rememberUpdatedState(schedulesOverviewViewModel::stopDataObservation)

    // Rebuilt on every recomposition from the column count of the current calendar mode.
    val scheduleDaysScreenEvent = ScheduleDaysScreenEvent(uiStateCalendarMode.columns)

    val clickDebouncer = rememberClickDebouncer()
    val scope = rememberCoroutineScope()

    //Store our extracted diffuser data
    var fragranceData by remember { mutableStateOf<Map<DiffuserBayType, FragranceData>?>(null) }
    var allSchedulesList by remember { mutableStateOf<List<ScheduleItem>>(emptyList()) }

    val bottomSheetType = remember { mutableStateOf<SchedulesOverviewScreenBottomSheetType?>(null) }

    val showAwayMode = remember { mutableStateOf(false) }
    // Null until a view type is chosen. savedViewType is tracked separately and starts at
    // CALENDAR.
    val viewType = remember { mutableStateOf<SchedulesOverviewViewType?>(null) }

    //Create a state for the screens view type.
    val savedViewType = remember { mutableStateOf(SchedulesOverviewViewType.CALENDAR) }

    var scheduleColorState = remember { mutableStateOf(listOf(1f, 0.65f, 0.18f)) }
    var selectedScheduleItem = remember { mutableStateOf<SelectedSchedule?>(null) }

    // rememberUpdatedState returns the same State object on every recomposition. Using it as a
    // remember key therefore never rebuilds a callback, while reading its value still gives the
    // latest sheet type.
    val currentSnapState = rememberUpdatedState(schedulesOverviewViewModel.currentFourStepBottomSheetType)
    val updateCurrentFourStepBottomSheetType = rememberUpdatedState(schedulesOverviewViewModel::updateFourStepBottomSheetType)

    // The four-step sheet state starts at FullyExpanded.
    val snapStateWrapper = rememberFourStepModalBottomSheetWrapper(BottomSheetSnapState.FullyExpanded)

    // The device overlay shows for every sheet type, and when no sheet type is set, except the
    // exit-setup sheet.
    val shouldShowDeviceOverlay =  bottomSheetType.value != SchedulesOverviewScreenBottomSheetType.ExitScheduleSetup

    // The modal sheet starts hidden.
    val bottomSheetWrapper = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

    // No keys are needed because selectedScheduleItem is the same remembered State object for the
    // life of this composable.
    val onScheduleItemSelected = remember<(SelectedSchedule) -> Unit>{
        { scheduleItem ->
            selectedScheduleItem.value = scheduleItem
        }
    }

    // bottomSheetType is a remembered State object, so it is passed in rather than used as a key.
    // Only a new scope or wrapper rebuilds this callback.
    val onHideBottomSheet = remember(scope, bottomSheetWrapper){
        { hideBottomSheet(scope, bottomSheetWrapper, bottomSheetType) }
    }

    val onShowBottomSheet = remember(scope, bottomSheetWrapper){
        { type : SchedulesOverviewScreenBottomSheetType ->
            showBottomSheet(scope, bottomSheetWrapper, bottomSheetType, type)
        }
    }

    // selectedScheduleItem is passed as its State holder, so the hide step works on the current
    // selection and not on a copy.
    val onHideFourStepBottomSheet = remember<() -> Unit>(scope, snapStateWrapper, updateCurrentFourStepBottomSheetType) {
        {
            hideFourStepBottomSheet(scope, snapStateWrapper, selectedScheduleItem, updateCurrentFourStepBottomSheetType)
        }
    }

    val onShowFourStepBottomSheet = remember<(ManageSchedulesBottomSheetType) -> Unit>(scope, onHideBottomSheet, updateCurrentFourStepBottomSheetType, snapStateWrapper) {
        {
            showFourStepBottomSheet(scope, onHideBottomSheet, snapStateWrapper, updateCurrentFourStepBottomSheetType, it)
        }
    }

    val onSnapWrapperTo = remember<(BottomSheetSnapState) -> Unit>(snapStateWrapper) {
        {
            snapWrapperTo(snapStateWrapper, it)
        }
    }

    // No keys are needed because savedViewType is the same remembered State object for the life of
    // this composable.
    val onUpdateViewTypeState = remember<(SchedulesOverviewViewType?) -> Unit> {
        {
            updateViewTypeState(savedViewType, it)
        }
    }

    // onUpdateViewTypeState and viewType are remembered without keys, so they are stable. Only a
    // new wrapper or view model rebuilds this callback.
    val onOpenCalendarView = remember(snapStateWrapper, schedulesOverviewViewModel) {
        { floatString : String ->
            openCalendarView(onUpdateViewTypeState, snapStateWrapper, schedulesOverviewViewModel, viewType, floatString)
        }
    }

    val onBackToListClick = remember(onHideFourStepBottomSheet) {{
        onBackToList(onHideFourStepBottomSheet, onUpdateViewTypeState)
        }
    }
    val snackbarHostState = remember { SnackbarHostState() }

    // showAwayMode, bottomSheetType and snackbarHostState are remembered State holders, so they
    // are passed rather than keyed. handleBackPress reads their current values.
    val onBackPressed = remember(currentSnapState, onShowBottomSheet, onHideBottomSheet, scope, onBackClick, schedulesCalendarViewModel) {
        {
            handleBackPress(
                onShowBottomSheet,
                onHideBottomSheet,
                scope,
                schedulesCalendarViewModel,
                showAwayMode,
                currentSnapState,
                bottomSheetType,
                snackbarHostState,
                onBackClick
            )
        }
    }

    val onCalendarModeClick = remember(onShowBottomSheet) {
        { onShowBottomSheet(SchedulesOverviewScreenBottomSheetType.CalendarMode) }
    }
    val onAwayModeInfoClick = remember(onShowBottomSheet) {
        { onShowBottomSheet(SchedulesOverviewScreenBottomSheetType.AwayMode) }
    }
    val onExitScheduleSetupClick = remember(onShowBottomSheet) {
        { onShowBottomSheet(SchedulesOverviewScreenBottomSheetType.ExitScheduleSetup) }
    }

    val onTemplateSelected = remember(onShowFourStepBottomSheet) {
        { template: ScheduleTemplate ->
            onShowFourStepBottomSheet(ManageSchedulesBottomSheetType.Template(template))
        }
    }

    val onCalendarPageChanged = remember(schedulesCalendarViewModel) {
        { offset: Float, schedules: List<ScheduleItem> ->
            schedulesCalendarViewModel.onPageScrolled(offset, schedules)
        }
    }

    // Unlike the other states here, rememberSaveable keeps this value across configuration changes
    // and process recreation.
    val isExpanded = rememberSaveable { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current
    AnalyticsScreenLog(scheduleDaysScreenEvent, lifecycleOwner)

    //Observe the current life cycle to start and stop data observation
    DisposableEffect(key1 = lifecycleOwner) {
        registerLifecycleObserver(lifecycleOwner,
            deviceId,
            scheduleSource,
            onboarding,
            onShowBottomSheet,
            onShowFourStepBottomSheet,
            startDataObservation,
            currentSnapState,
            stopDataObservation)
    }

    //Observe our overview UI state and pass its schedules to the calendar
    LaunchedEffect(key1 = uiState) {
        (uiState as? SchedulesOverviewUiState.Content)?.let {
            fragranceData = it.iconsAndColorsMap
            allSchedulesList = it.scheduleItems
            //Schedules to pass to calendar
            schedulesCalendarViewModel.updateAllSchedules(allSchedulesList)
        }
    }

    // Every system back press made while this screen is composed goes to handleBackPress.
    BackHandler {
        onBackPressed.invoke()
    }

    PuraTheme {
        SchedulesOverviewScreen(
            snackbarHostState = snackbarHostState,
            bottomSheetWrapper = bottomSheetWrapper,
            shouldShowDeviceOverlay = shouldShowDeviceOverlay,
            schedulesCalendarViewModel = schedulesCalendarViewModel,
            bottomSheetType = bottomSheetType,
            onShowFourStepBottomSheet = onShowFourStepBottomSheet,
            schedulesTemplatesViewModel = schedulesTemplatesViewModel,
            onHideBottomSheet = onHideBottomSheet,
            onBackPressed = onBackPressed,
            schedulesOverviewViewModel = schedulesOverviewViewModel,
            deviceId = deviceId,
            showAwayMode = showAwayMode,
            snapStateWrapper = snapStateWrapper,
            onHideFourStepBottomSheet = onHideFourStepBottomSheet,
            scheduleSource = scheduleSource,
            isSchedulesV2Enabled = isSchedulesV2Enabled,
            onShowBottomSheet = onShowBottomSheet,
            diffuserBayType = diffuserBayType,
            clickDebouncer = clickDebouncer,
            onAddNewScheduleClick = onAddNewScheduleClick,
            currentSnapState = currentSnapState,
            onAddFragrance = onAddFragrance,
            onContinueOnboardingSetupClick = onContinueOnboardingSetupClick,
            updateViewTypeState = onUpdateViewTypeState,
            isExpanded = isExpanded,
            onAwayModeClick = onAwayModeClick,
            isOnboarding = onboarding,
            onTemplateSelected = onTemplateSelected,
            onCalendarModeClick = onCalendarModeClick,
            onAwayModeInfoClick = onAwayModeInfoClick,
            onExitScheduleSetupClick = onExitScheduleSetupClick,
            uiState = uiState,
            overMidnightWarningUiState = overMidnightWarningUiState,
            viewType = savedViewType,
            selectedScheduleItem = selectedScheduleItem,
            calendarViewMode = uiStateCalendarMode,
            selectedViewType = viewType,
            fragranceData = fragranceData,
            scheduleColorState = scheduleColorState,
            onSnapWrapperTo = onSnapWrapperTo,
            updateCurrentFourStepBottomSheetType = updateCurrentFourStepBottomSheetType,
            onBackToList = onBackToListClick,
            openCalendarView = onOpenCalendarView,
            onCalendarPageChanged = onCalendarPageChanged,
            allSchedulesList = allSchedulesList,
            onScheduleItemSelected = onScheduleItemSelected
        )
    }
}
