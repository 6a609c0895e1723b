/*
 * Builds the version-2 schedules overview screen in Compose. It has a header, a top-level screen
 * composable, a dispatcher for the modal bottom sheets, a screen body, and many small top-level
 * helpers that read or write MutableState, open sheets or forward calls to the view models. Data
 * flows from SchedulesOverviewViewModel's state flows into collected Compose state. A
 * LaunchedEffect then pushes each new list of schedule items into SchedulesCalendarViewModel. Two
 * sheet mechanisms exist side by side: a modal sheet picked by a nullable sheet-type MutableState,
 * and a four-step sheet whose snap state lives in a wrapper and whose current type is mirrored in
 * the overview view model. A lifecycle observer tracks the screen on start, reopens the last
 * four-step sheet on resume and calls the stop callback on stop.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.scheduling.common.utility.slideFadeSpec
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewUiState
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewType
import com.daldevio.scheduling.R.drawable as DrawableRes4
import unnamed.MenuItemModel
import com.daldevio.scheduling.R.string as ScheduleStringIds
import unnamed.SchedulesMoreMenuSection
import androidx.activity.compose.BackHandler
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.SnackbarHostState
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
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.designsystem.components.bottomsheet.rememberFourStepModalBottomSheetWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.scheduling.intuitiveschedules.analyticsSourceOf
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewScreenBottomSheetType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModelImpl
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import unnamed.FragranceData
import unnamed.LocalSchedulingFlow
import unnamed.SelectedSchedule
import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.MultiActionsBottomSheet
import com.daldevio.designsystem.components.bottomsheet.SimpleTwoActionsBottomSheet
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import com.daldevio.scheduling.intuitiveschedulesversion2.templates.SchedulesTemplatesBottomSheet
import com.daldevio.scheduling.R.string as GlobalStrings
import com.daldevio.scheduling.R.string as StringIds
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheet
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.scheduling.intuitiveschedules.AwayModeLocationSetupState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.daldevio.base.analytics.AddAnotherScheduleTapped
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.toScheduleScreenEvent
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import unnamed.CalendarUiState
import unnamed.ScheduleScrollBus

// Header of the schedules overview, with its back button, calendar view mode toggle and more menu.
@Composable
fun SchedulesOverviewHeader(
    modifier: Modifier = Modifier,
    contentUiState: SchedulesOverviewUiState.Content,
    selectedViewType: SchedulesOverviewViewType,
    currentSchedulesCalendarViewMode: SchedulesCalendarViewMode,
    onSelectedViewTypeChanged: (SchedulesOverviewViewType) -> Unit,
    onBackClick: () -> Unit,
    onDeleteAllSchedulesClick: () -> Unit,
    onAwayModeClick: () -> Unit,
    onUpdateSchedulesCalendarViewMode: () -> Unit,
    isOnboardingFlow: Boolean = false
) {
    // The calendar flag drives four choices below: the title, whether the manage-schedules main
    // menu item exists, how back behaves, and whether the view mode icon is drawn.
    val isCalendarView = selectedViewType == SchedulesOverviewViewType.CALENDAR
    val schedulesCount = contentUiState.schedulesCount
    val contentTitle = contentUiState.title
    val isAwayModeActive = contentUiState.awayMode.isActive
    // The current view type is captured here, so the lambda always hands switchSelectedViewType
    // the type that was selected when this composition ran.
    val onSwitchViewType: () -> Unit = { switchSelectedViewType(onSelectedViewTypeChanged, selectedViewType) }
    // Both the outer back callback and the view-switch lambda go to handleHeaderBackClick together
    // with the calendar flag, so the choice between leaving and switching views is made there.
    val onBackButtonClick: () -> Unit = { handleHeaderBackClick(isCalendarView, onBackClick, onSwitchViewType) }
    // The calendar view shows the content title, the other views the manage schedules title
    val headerTitle: String = if (isCalendarView) {
        contentTitle
    } else {
        stringResource(ScheduleStringIds.schedules_overview_menu_item_manage_schedules)
    }
    // Only the back button goes through the debouncer; the menu items and the view mode icon
    // invoke their callbacks directly.
    val clickDebouncer = rememberClickDebouncer()
    // Outside the calendar view the main menu item is null, and SchedulesMoreMenuSection receives
    // that null as its main item.
    val mainMenuItem = if (isCalendarView) {
        MenuItemModel(stringResource(ScheduleStringIds.schedules_overview_menu_item_manage_schedules)) {
            handleManageSchedulesClick(onSwitchViewType)
        }
    } else {
        null
    }
    // The away mode entry is always first and its title flips with the active flag. The delete-all
    // entry is added only when there are schedules: a count of 0 gives a one-item list, a count of
    // 3 gives two items.
    val listOfSubMenuItems = buildList {
        val awayModeTitle = if (isAwayModeActive) {
            stringResource(ScheduleStringIds.schedules_overview_menu_item_turn_off_away_mode)
        } else {
            stringResource(ScheduleStringIds.schedules_overview_menu_item_turn_on_away_mode)
        }
        // The away mode callback is wrapped in handleAwayModeClick, while the delete-all entry
        // below passes its callback through unchanged.
        add(MenuItemModel(awayModeTitle) { handleAwayModeClick(onAwayModeClick) })
        if (schedulesCount > 0) {
            add(
                MenuItemModel(
                    stringResource(ScheduleStringIds.schedules_overview_menu_item_delete_all_schedules),
                    onDeleteAllSchedulesClick
                )
            )
        }
    }
    ConstraintLayout(
        modifier = modifier
            .padding(top = PuraTheme.globalDimens.paddingXsmall)
            .padding(bottom = PuraTheme.globalDimens.paddingSmall)
            .fillMaxWidth()
    ) {
        // Four references are created, but moreMenuRef is only constrained when the more menu is
        // drawn, that is, outside onboarding.
        val (backButtonRef, headerTitleRef, calendarViewModeButtonRef, moreMenuRef) = createRefs()
        // Both guidelines sit at 2% of the layout width from their edge, and the back button and
        // the trailing controls align to them.
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        val headerTitleStartMargin = PuraTheme.globalDimens.paddingXxlarge
        // In onboarding the more menu is not drawn, so the view mode button centres vertically on
        // the title and pins to the end guideline. Otherwise it is centred on the more menu, sits
        // just before it and gets large end padding.
        val calendarViewModeButtonModifier = if (isOnboardingFlow) {
            Modifier.constrainAs(calendarViewModeButtonRef) {
                top.linkTo(headerTitleRef.top)
                bottom.linkTo(headerTitleRef.bottom)
                end.linkTo(endGuideline)
            }
        } else {
            Modifier
                .constrainAs(calendarViewModeButtonRef) {
                    top.linkTo(moreMenuRef.top)
                    bottom.linkTo(moreMenuRef.bottom)
                    end.linkTo(moreMenuRef.start)
                }
                .padding(end = PuraTheme.globalDimens.paddingLarge)
        }
        // Each of the three calendar modes maps to its own icon, so a new mode needs a branch here
        // before this compiles.
        val calendarViewModeIcon = when (currentSchedulesCalendarViewMode) {
            SchedulesCalendarViewMode.DAY_1 -> DrawableRes4.ic_schedules_calendar_view_1_day_icon
            SchedulesCalendarViewMode.DAY_3 -> DrawableRes4.ic_schedules_calendar_view_3_day_icon
            SchedulesCalendarViewMode.DAY_7 -> DrawableRes4.ic_schedules_calendar_view_7_day_icon
        }
        BackButton(
            { clickDebouncer.processClick(onBackButtonClick) },
            Modifier.constrainAs(backButtonRef) {
                start.linkTo(startGuideline)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            PuraTheme.colors.onSurface
        )
        // The animation is keyed on the title string, so switching between calendar and other
        // views, or a change of the content title, animates with slideFadeSpec.
        AnimatedContent(
            targetState = headerTitle,
            modifier = Modifier.constrainAs(headerTitleRef) {
                // The title is positioned from the parent's start with an extra-extra-large margin
                // instead of being linked to the back button.
                start.linkTo(parent.start, margin = headerTitleStartMargin)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            transitionSpec = slideFadeSpec(),
            label = "header_title_animation"
        ) { targetTitle ->
            Text(text = targetTitle)
        }
        // The view mode icon appears only in the calendar view and only while the remote M3 flag
        // is on; clicking it only calls onUpdateSchedulesCalendarViewMode.
        if (isCalendarView && FeatureFlags.Remote.isSchedulesVersion2M3Enabled()) {
            IconButton(
                onClick = { onUpdateSchedulesCalendarViewMode() },
                modifier = calendarViewModeButtonModifier
            ) {
                Icon(painter = painterResource(calendarViewModeIcon), contentDescription = null)
            }
        }
        // The more menu is left out entirely during onboarding, which is why the view mode button
        // uses its other constraint set in that case.
        if (!isOnboardingFlow) {
            SchedulesMoreMenuSection(
                Modifier.constrainAs(moreMenuRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(endGuideline)
                },
                PuraTheme.colors.onSurface,
                mainMenuItem,
                listOfSubMenuItems
            )
        }
    }
}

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

    // The scheduling flow is read once for scheduleSource. The onboarding flag derived from its
    // analytics source is reused for the feature flag check, the lifecycle observer and the
    // screen's isOnboarding parameter.
    val scheduleSource = LocalSchedulingFlow.current
    val onboarding = isOnboarding(analyticsSourceOf(LocalSchedulingFlow.current))
    // During onboarding the new schedules additionally need the onboarding flag
    val isSchedulesV2Enabled = if (onboarding) {
        FeatureFlags.Remote.isSchedulesVersion2Enabled() && FeatureFlags.Remote.isNewSchedules2OnboardingEnabled()
    } else {
        FeatureFlags.Remote.isSchedulesVersion2Enabled()
    }

    //Collect the current UI state
    val uiState by schedulesOverviewViewModel.uiState.collectAsStateWithLifecycle()
    // The over-midnight warning comes from its own flow, so it updates independently of the main
    // overview state.
    val overMidnightWarningUiState by schedulesOverviewViewModel.overMidnightWarningUiState.collectAsStateWithLifecycle()
    //Collect the current calendar view mode
    val uiStateCalendarMode by schedulesOverviewViewModel.schedulesCalendarViewMode.collectAsStateWithLifecycle()
    // Both view model method references are held in updated state because the lifecycle observer
    // below is registered once per lifecycle owner; reading through these holders gives it the
    // latest view model's methods without re-registering.
    val startDataObservation = rememberUpdatedState(schedulesOverviewViewModel::startDataObservation)
    val stopDataObservation = rememberUpdatedState(schedulesOverviewViewModel::stopDataObservation)

    // The analytics event is rebuilt on each recomposition from the column count of the current
    // calendar mode and is logged by AnalyticsScreenLog below.
    val scheduleDaysScreenEvent = ScheduleDaysScreenEvent(uiStateCalendarMode.columns)

    val clickDebouncer = rememberClickDebouncer()
    // Sheet show and hide work is launched in this composition-bound scope, so it is cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    //Store our extracted diffuser data
    var fragranceData by remember { mutableStateOf<Map<DiffuserBayType, FragranceData>?>(null) }
    // Filled only by the LaunchedEffect below from Content states and passed on to the screen.
    var allSchedulesList by remember { mutableStateOf<List<ScheduleItem>>(emptyList()) }

    // A null value means no modal sheet content; the bottom sheet content dispatcher draws nothing
    // for null.
    val bottomSheetType = remember { mutableStateOf<SchedulesOverviewScreenBottomSheetType?>(null) }

    // This away mode flag is shared with the back handling and the screen, which read and write
    // the same state object.
    val showAwayMode = remember { mutableStateOf(false) }
    // Two view type states are kept. This nullable one is written by openCalendarView and passed
    // to the screen as selectedViewType, while savedViewType starts at CALENDAR, is changed
    // through onUpdateViewTypeState and is passed as viewType.
    val viewType = remember { mutableStateOf<SchedulesOverviewViewType?>(null) }

    //Create a state for the screens view type.
    val savedViewType = remember { mutableStateOf(SchedulesOverviewViewType.CALENDAR) }

    // This default three-value list is what the screen receives as scheduleColorState until
    // something writes the state.
    var scheduleColorState = remember { mutableStateOf(listOf(1f, 0.65f, 0.18f)) }
    // Written by onScheduleItemSelected and handed to hideFourStepBottomSheet when the four-step
    // sheet closes.
    var selectedScheduleItem = remember { mutableStateOf<SelectedSchedule?>(null) }

    // Holds the latest value of the view model's current four-step sheet type.
    // showFourStepBottomSheet compares against it to skip a re-snap, and handleBackPress and the
    // lifecycle observer read it too.
    val currentSnapState = rememberUpdatedState(schedulesOverviewViewModel.currentFourStepBottomSheetType)
    // Wrapping the method reference in updated state lets the remembered show and hide lambdas
    // keep their keys while still calling the current view model.
    val updateCurrentFourStepBottomSheetType = rememberUpdatedState(schedulesOverviewViewModel::updateFourStepBottomSheetType)

    // The four-step sheet wrapper is created in the FullyExpanded snap state.
    val snapStateWrapper = rememberFourStepModalBottomSheetWrapper(BottomSheetSnapState.FullyExpanded)

    // The device overlay is on for every modal sheet type, including no sheet, except the
    // exit-schedule-setup confirmation.
    val shouldShowDeviceOverlay =  bottomSheetType.value != SchedulesOverviewScreenBottomSheetType.ExitScheduleSetup

    // The modal sheet starts Hidden.
    val bottomSheetWrapper = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

    // Created once with no keys; this is enough because it only writes into selectedScheduleItem,
    // which is itself remembered for the life of the composition.
    val onScheduleItemSelected = remember<(SelectedSchedule) -> Unit>{
        { scheduleItem ->
            selectedScheduleItem.value = scheduleItem
        }
    }

    // Rebuilt only when the scope or the modal wrapper changes; bottomSheetType is a keyless
    // remembered state, so the same object is captured every time.
    val onHideBottomSheet = remember(scope, bottomSheetWrapper){
        { hideBottomSheet(scope, bottomSheetWrapper, bottomSheetType) }
    }

    val onShowBottomSheet = remember(scope, bottomSheetWrapper){
        { type : SchedulesOverviewScreenBottomSheetType ->
            showBottomSheet(scope, bottomSheetWrapper, bottomSheetType, type)
        }
    }

    // Closing the four-step sheet passes the selected schedule state and the view model's update
    // function through to hideFourStepBottomSheet.
    val onHideFourStepBottomSheet = remember<() -> Unit>(scope, snapStateWrapper, updateCurrentFourStepBottomSheetType) {
        {
            hideFourStepBottomSheet(scope, snapStateWrapper, selectedScheduleItem, updateCurrentFourStepBottomSheetType)
        }
    }

    // The show path first runs onHideBottomSheet inside showFourStepBottomSheet's coroutine, so
    // the modal sheet is closed before the four-step sheet snaps. A second coroutine then records
    // the new sheet type in the view model.
    val onShowFourStepBottomSheet = remember<(ManageSchedulesBottomSheetType) -> Unit>(scope, onHideBottomSheet, updateCurrentFourStepBottomSheetType, snapStateWrapper) {
        { sheetType ->
            showFourStepBottomSheet(scope, onHideBottomSheet, snapStateWrapper, currentSnapState, sheetType)
            scope.launch { updateCurrentFourStepBottomSheetType.value(sheetType) }
        }
    }

    // Snaps the four-step sheet straight to the given state, with no sheet type bookkeeping.
    val onSnapWrapperTo = remember<(BottomSheetSnapState) -> Unit>(snapStateWrapper) {
        {
            snapWrapperTo(snapStateWrapper, it)
        }
    }

    // No keys are needed because savedViewType is a remembered state that never changes identity.
    val onUpdateViewTypeState = remember<(SchedulesOverviewViewType?) -> Unit> {
        {
            updateViewTypeState(savedViewType, it)
        }
    }

    // Rebuilt when the four-step wrapper or the overview view model changes; both view type states
    // are reached through openCalendarView.
    val onOpenCalendarView = remember(snapStateWrapper, schedulesOverviewViewModel) {
        { floatString : String ->
            openCalendarView(onUpdateViewTypeState, snapStateWrapper, schedulesOverviewViewModel, viewType, floatString)
        }
    }

    // Going back to the list closes the four-step sheet and then updates the saved view type
    // through onBackToList.
    val onBackToListClick = remember(onHideFourStepBottomSheet) {{
        onBackToList(onHideFourStepBottomSheet, onUpdateViewTypeState)
        }
    }
    val snackbarHostState = remember { SnackbarHostState() }

    // The same lambda serves the system back handler below and the screen's own back action, so
    // both follow one path through handleBackPress with the sheet callbacks, sheet states,
    // snackbar host and away mode flag.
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

    // Each of these three lambdas opens the modal sheet with one fixed type and is rebuilt only
    // when onShowBottomSheet changes.
    val onCalendarModeClick = remember(onShowBottomSheet) {
        { onShowBottomSheet(SchedulesOverviewScreenBottomSheetType.CalendarMode) }
    }
    val onAwayModeInfoClick = remember(onShowBottomSheet) {
        { onShowBottomSheet(SchedulesOverviewScreenBottomSheetType.AwayMode) }
    }
    val onExitScheduleSetupClick = remember(onShowBottomSheet) {
        { onShowBottomSheet(SchedulesOverviewScreenBottomSheetType.ExitScheduleSetup) }
    }

    // Picking a template opens the four-step sheet in its Template form carrying that template.
    val onTemplateSelected = remember(onShowFourStepBottomSheet) {
        { template: ScheduleTemplate ->
            onShowFourStepBottomSheet(ManageSchedulesBottomSheetType.Template(template))
        }
    }

    // The calendar's page scroll offset is forwarded together with the schedules currently shown
    // on that page.
    val onCalendarPageChanged = remember(schedulesCalendarViewModel) {
        { offset: Float, schedules: List<ScheduleItem> ->
            schedulesCalendarViewModel.onPageScrolled(offset, schedules)
        }
    }

    // Unlike the other remembered states, this expanded flag survives configuration changes
    // because it uses rememberSaveable.
    val isExpanded = rememberSaveable { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The screen event is logged against the current lifecycle owner.
    AnalyticsScreenLog(scheduleDaysScreenEvent, lifecycleOwner)

    //Observe the current life cycle to start and stop data observation
    DisposableEffect(key1 = lifecycleOwner) {
        // The effect is keyed only on the lifecycle owner, so a change of deviceId, source or
        // onboarding alone does not re-register the observer. The start and stop callbacks and the
        // sheet type are read through State holders to stay current.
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
            // Only Content states update these fields; any other state keeps the previous
            // fragrance map and schedule list, so the calendar keeps its last schedules while
            // loading.
            fragranceData = it.iconsAndColorsMap
            allSchedulesList = it.scheduleItems
            //Schedules to pass to calendar
            schedulesCalendarViewModel.updateAllSchedules(allSchedulesList)
        }
    }

    // System back is intercepted for as long as this screen is composed.
    BackHandler {
        onBackPressed.invoke()
    }

    PuraTheme {
        // Every state holder and callback built above is handed to SchedulesOverviewScreen, which
        // owns the layout; the view type states are swapped in name as noted above.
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

// Draws the bottom sheet that matches the current sheet type and wires each sheet's buttons
// to the screen's callbacks. Shows nothing while no sheet type is set.
@Composable
private fun SchedulesV2BottomSheetContent(
    sheetState: MutableState<SchedulesOverviewScreenBottomSheetType?>,
    onTemplateClick: (ScheduleTemplate) -> Unit,
    templatesViewModel: SchedulesTemplatesViewModel,
    onDismiss: () -> Unit,
    onExitConfirm: () -> Unit,
    exitConfirmState: MutableState<Boolean>,
    overviewViewModel: SchedulesOverviewViewModel,
    calendarViewModel: SchedulesCalendarViewModel,
    scheduleBlock: String,
) {
    // The branch is chosen from the current value of the shared sheet type state. Each branch
    // wires its buttons to the dismiss callback or to the view models.
    when (getBottomSheetType(sheetState)) {
        SchedulesOverviewScreenBottomSheetType.SchedulesTemplate -> {
            // The sheet's close button calls the screen's dismiss callback. Only a picked template
            // reaches onTemplateClick.
            SchedulesTemplatesBottomSheet(
                onCloseClick = onDismiss,
                onTemplateClick = { template -> onTemplateClick(template) },
                viewModel = templatesViewModel
            )
        }
        // The article sheet's close action goes through runCallback with the dismiss callback.
        SchedulesOverviewScreenBottomSheetType.OverMidnightScheduleSupportArticle -> {
            OverMidnightScheduleSupportArticleBottomSheet({ runCallback(onDismiss) })
        }
        // Only the primary button confirms leaving setup, through confirmAndInvoke with the shared
        // confirmation state; cancel just dismisses.
        SchedulesOverviewScreenBottomSheetType.ExitScheduleSetup -> {
            SimpleTwoActionsBottomSheet(
                title = stringResource(ScheduleStringIds.schedule_setup_sheet_title),
                description = stringResource(ScheduleStringIds.schedule_setup_sheet_description),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(GlobalStrings.global_exit_setup),
                        onClick = { confirmAndInvoke(onExitConfirm, exitConfirmState) }
                    )
                ),
                secondaryButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = onDismiss,
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // The primary button hands the overview view model and dismiss callback to
        // deleteAllSchedulesAndInvoke; cancel only dismisses.
        SchedulesOverviewScreenBottomSheetType.DeleteAllSchedules -> {
            SimpleTwoActionsBottomSheet(
                title = stringResource(ScheduleStringIds.schedule_setup_v2_delete_all_schedules_confirmation_sheet_title),
                description = stringResource(ScheduleStringIds.schedule_setup_v2_delete_all_schedules_confirmation_sheet_description),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.schedule_setup_v2_delete_all_schedules_button),
                        onClick = { deleteAllSchedulesAndInvoke(overviewViewModel, onDismiss) }
                    )
                ),
                secondaryButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = onDismiss,
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // Three outcomes exist for a change to a block that belongs to several schedules. The
        // primary button applies the single-block update, the outlined button applies the
        // multi-block update, and both receive the same scheduleBlock string. Cancel resets the
        // calendar state through resetUiStateAndNotify.
        SchedulesOverviewScreenBottomSheetType.UpdateMultiSchedulesBlock -> {
            MultiActionsBottomSheet(
                title = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_title),
                description = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_description),
                descriptionSecondPart = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_description_second_part),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_button_primary),
                        onClick = {
                            applySingleScheduleBlockUpdate(
                                calendarViewModel,
                                overviewViewModel,
                                scheduleBlock,
                                onDismiss,
                            )
                        }
                    )
                ),
                secondaryPrimaryButtonDetails = SecondaryPrimaryButtonDetails(
                    buttonType = ButtonType.OUTLINED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.update_multi_block_schedule_bottom_sheet_button_secondary),
                        onClick = {
                            applyMultiScheduleBlockUpdate(
                                calendarViewModel,
                                overviewViewModel,
                                scheduleBlock,
                                onDismiss,
                            )
                        }
                    )
                ),
                cancelButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = { resetUiStateAndNotify(calendarViewModel, onDismiss) },
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // At the schedule limit the only action is the multi-block change; cancel goes through
        // resetUiStateOnly, not resetUiStateAndNotify.
        SchedulesOverviewScreenBottomSheetType.LimitSchedules -> {
            MultiActionsBottomSheet(
                title = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_title),
                description = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_description),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(ScheduleStringIds.limit_schedule_bottom_button_primary),
                        onClick = {
                            applyMultiScheduleBlockChange(
                                calendarViewModel,
                                overviewViewModel,
                                scheduleBlock,
                                onDismiss,
                            )
                        }
                    )
                ),
                cancelButton = ButtonDetails(
                    text = stringResource(GlobalStrings.global_cancel),
                    onClick = { resetUiStateOnly(calendarViewModel, onDismiss) },
                    contentDescription = stringResource(unnamed.StringIds.cd_global_btn_cancel)
                )
            )
        }
        // The long-press variant of the limit sheet has a single close button that resets the
        // calendar UI state and dismisses.
        SchedulesOverviewScreenBottomSheetType.OnLongPressLimitSchedules -> {
            MultiActionsBottomSheet(
                title = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_title),
                description = stringResource(ScheduleStringIds.limit_schedule_bottom_sheet_description_on_long_press),
                primaryButtonDetails = PrimaryButtonDetails(
                    buttonType = ButtonType.FILLED_BUTTON,
                    buttonDetails = ButtonDetails(
                        text = stringResource(GlobalStrings.global_close),
                        onClick = { resetUiStateAndInvoke(calendarViewModel, onDismiss) },
                        contentDescription = stringResource(unnamed.StringIds.cd_global_btn_close)
                    )
                )
            )
        }
        // With no sheet type set, nothing is drawn.
        null -> Unit
    }
}

// Screen body: a padded box that shows either a loading placeholder or the overview content,
// followed by the four-step modal bottom sheet.
@Composable
private fun schedulesV2OverviewScreenBody(
    paddingValues: PaddingValues,
    bottomSheetState: FourStepModalBottomSheetStateWrapper,
    onDismissBottomSheet: () -> Unit,
    viewModel: SchedulesOverviewViewModel,
    setupState: AwayModeLocationSetupState,
    enabled: Boolean,
    onNavigate: (Any?) -> Unit,
    selectedName: String,
    bayType: DiffuserBayType,
    clickDebouncer: ClickDebouncer,
    onBayTypeSelected: (Any?) -> Unit,
    itemsState: State<*>,
    onItemAction: (Any?) -> Unit,
    onTypeAction: (DiffuserBayType) -> Unit,
    onInfoClick: () -> Unit,
    onAddClick: () -> Unit,
    onItemLongPress: (Any?) -> Unit,
    pendingSelectionState: MutableState<*>,
    onSelectionChange: (Any?, Any?) -> Unit,
    isExpanded: Boolean,
    onSnapStateChange: (Any?) -> Unit,
    onCalendarPrevious: () -> Unit,
    onCalendarNext: () -> Unit,
    onCalendarToday: () -> Unit,
    calendarViewModel: SchedulesCalendarViewModel,
    snackbarHostState: SnackbarHostState,
    uiStateHolder: State<*>,
    overMidnightWarningState: State<*>,
    viewTypeState: MutableState<*>,
    unsavedSetupState: MutableState<*>,
    calendarViewModeState: State<*>,
    selectedValueState: MutableState<*>,
    itemSelectionState: MutableState<*>,
    bottomSheetEntriesState: MutableState<*>,
    onSheetItemSelected: (Any?) -> Unit,
    sheetUiState: State<*>,
    onSheetConfirm: () -> Unit,
    onSheetValueChange: (Any?) -> Unit,
    onSheetItemChange: (Any?, Any?) -> Unit,
    sheetSelectionState: MutableState<*>,
    onSheetAction: (Any?) -> Unit,
) {
    // Content is top-start aligned inside the scaffold padding, and the four-step sheet is drawn
    // after this box.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier.padding(paddingValues),
    ) {
        // The placeholder fills the box when the state is Loading or a Content still flagged
        // isLoading; for example, Content with isLoading true shows the spinner instead of the
        // schedules.
        if (readUiState(uiStateHolder) is SchedulesOverviewUiState.Loading ||
            (readUiState(uiStateHolder) is SchedulesOverviewUiState.Content &&
                (readUiState(uiStateHolder) as SchedulesOverviewUiState.Content).isLoading)
        ) {
            ProgressPlaceholderSmall(Modifier.fillMaxSize())
        } else {
            // The else branch treats the state as Content.
            val content = readUiState(uiStateHolder) as SchedulesOverviewUiState.Content
            val overMidnightWarning = readOverMidnightWarning(overMidnightWarningState)
            // These view model method references are remembered per view model, so the same
            // reference instances are passed down across recompositions.
            val onScheduleToggled = remember(viewModel) { viewModel::onScheduleToggled }
            val onScheduleDeleted = remember(viewModel) { viewModel::onScheduleDeleted }
            val onScheduleDuplicated = remember(viewModel) { viewModel::onScheduleDuplicated }
            val viewType = readViewType(viewTypeState)
            val unsavedSetupData = readUnsavedScheduleSetupData(unsavedSetupState)
            val calendarViewMode = readCalendarViewMode(calendarViewModeState)
            val selectedValue = readSelectedValue(selectedValueState)
            // The snap state is read from the wrapper at composition time and passed to the
            // content as a plain value.
            val sheetSnapState = bottomSheetState.currentState.value
            val onCalendarItemMoved = remember(viewModel) { viewModel::onCalendarItemMoved }

            // Every value the click handler captures is also a remember key, so the lambda is
            // rebuilt when any of them changes.
            val onBayTypeClick = remember(
                enabled,
                onNavigate,
                viewModel,
                selectedName,
                setupState,
                bayType,
                content,
                clickDebouncer,
                onBayTypeSelected,
            ) {
                { selectedType: DiffuserBayType ->
                    handleBayTypeClick(
                        enabled,
                        onNavigate,
                        viewModel,
                        selectedName,
                        setupState,
                        bayType,
                        content,
                        clickDebouncer,
                        onBayTypeSelected,
                        selectedType,
                    )
                }
            }
            // The keys are enabled, itemsState, the debouncer and onItemAction. The long-press
            // callback and the two selection states are also captured but are not keys, so a
            // change to them alone does not rebuild this lambda.
            val onScheduleItemClick = remember(enabled, itemsState, clickDebouncer, onItemAction) {
                { item: ScheduleItem ->
                    handleScheduleItemClick(
                        enabled,
                        onItemLongPress,
                        clickDebouncer,
                        itemsState,
                        viewTypeState,
                        onItemAction,
                        itemSelectionState,
                        item,
                    )
                }
            }
            // Bay type actions are forwarded to the type action callback through
            // handleBayTypeAction.
            val onBayTypeActionClick = remember(onTypeAction) {
                { type: DiffuserBayType -> handleBayTypeAction(onTypeAction, type) }
            }
            // The following wrappers adapt view model and navigation calls into the no-argument
            // callbacks that SchedulesOverviewContent expects.
            val onModelNavigation = remember(viewModel, onNavigate) {
                { runModelNavigation(viewModel, onNavigate) }
            }
            val onModelAction = remember(viewModel) {
                { runModelAction(viewModel) }
            }
            val onNavigationClick = remember(onNavigate) {
                { runNavigation(onNavigate) }
            }
            // Confirming a selection also reads the view type state, which is captured but not
            // among the keys.
            val onConfirmSelection = remember(pendingSelectionState, onSelectionChange, selectedName, content) {
                { onSelectionConfirmed(pendingSelectionState, onSelectionChange, selectedName, content, viewTypeState) }
            }
            val onSecondaryModelAction = remember(viewModel) {
                { runSecondaryModelAction(viewModel) }
            }

            // Arguments are positional, so their order must match SchedulesOverviewContent's
            // parameter list exactly; several adjacent ones share function types and would still
            // compile if swapped.
            SchedulesOverviewContent(
                content,
                overMidnightWarning,
                setupState,
                onBayTypeClick,
                onScheduleItemClick,
                onBayTypeActionClick,
                onScheduleToggled,
                onModelNavigation,
                onModelAction,
                onInfoClick,
                onScheduleDeleted,
                onScheduleDuplicated,
                onAddClick,
                onNavigationClick,
                viewType,
                onItemLongPress,
                onConfirmSelection,
                isExpanded,
                unsavedSetupData,
                calendarViewMode,
                selectedValue,
                onSecondaryModelAction,
                sheetSnapState,
                onSnapStateChange,
                bayType,
                selectedName,
                onCalendarItemMoved,
                onCalendarPrevious,
                onCalendarNext,
                onCalendarToday,
                calendarViewModel,
                snackbarHostState,
                pendingSelectionState,
            )
        }
    }

    // Dismissing the four-step sheet calls runDismiss with the caller's dismiss callback.
    val onSheetDismiss = remember(onDismissBottomSheet) {
        { runDismiss(onDismissBottomSheet) }
    }

    // Only these three snap states are passed as allowedStates. Hidden is not among them;
    // hideFourStepBottomSheet reaches it by snapping directly.
    FourStepModalBottomSheet(
        bottomSheetState,
        entries = readBottomSheetEntries(bottomSheetEntriesState),
        allowedStates = listOf(
            BottomSheetSnapState.FullyExpanded,
            BottomSheetSnapState.HalfExpanded,
            BottomSheetSnapState.HalfCollapsed
        ),
        onDismiss = onSheetDismiss,
    ) {
        // The sheet's content receives the bottom sheet's own receiver scope as its last argument.
        schedulesV2OverviewScreenBottomSheetContent(
            itemsState,
            calendarViewModel,
            onDismissBottomSheet,
            bayType,
            selectedName,
            setupState,
            viewModel,
            onSheetItemSelected,
            sheetUiState,
            onTypeAction,
            onSheetConfirm,
            onSheetValueChange,
            onSheetItemChange,
            sheetSelectionState,
            bottomSheetEntriesState,
            itemSelectionState,
            onSheetAction,
            snackbarHostState,
            this,
        )
    }
}

/**
 * Works inside a coroutine so the snap and the state reset run in order. The sheet is snapped to
 * Hidden only when a four-step type is recorded, but sheetTypeState is set to null in every case,
 * even when nothing was showing.
 */
fun hideFourStepBottomSheet(
    scope: CoroutineScope,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    sheetTypeState: MutableState<ManageSchedulesBottomSheetType?>,
    currentSheetTypeState: State<ManageSchedulesBottomSheetType?>,
) {
    scope.launch {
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
    // Koin passes these parameters by position, so the templates view model definition receives
    // the screen name, the setup entity and the schedule list in this order. The list is read once
    // here, so later writes to its state are not seen by that view model.
    return parametersOf(screenName, scheduleSetupEntity, readScheduleList(scheduleListState))
}

fun writeShowLimitDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

/**
 * Runs onBeforeShow first, then snaps to HalfCollapsed only when the requested type differs from
 * the recorded one. For example, with no type recorded and a Template requested it snaps;
 * requesting the type already recorded leaves the sheet where it is.
 */
fun showFourStepBottomSheet(
    scope: CoroutineScope,
    onBeforeShow: () -> Unit,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    currentSheetTypeState: State<ManageSchedulesBottomSheetType?>,
    sheetType: ManageSchedulesBottomSheetType,
) {
    scope.launch {
        onBeforeShow()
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
    // With the limit reached only the dialog flag is set and nothing opens; otherwise the create
    // screen opens with a null template, meaning a schedule from scratch.
    if (content.isScheduleLimitReached) {
        writeShowLimitDialog(showLimitDialogState, true)
    } else {
        openCreateSchedule(null)
    }
}

fun snapFourStepBottomSheet(fourStepSheetState: FourStepModalBottomSheetStateWrapper, newSnapState: BottomSheetSnapState) {
    // The snap happens immediately and is not wrapped in a coroutine here.
    fourStepSheetState.snapTo(newSnapState)
}

/**
 * Callbacks are stored as KFunction<*>, so callers such as handleLifecycleEvent cast the returned
 * value to a concrete function type before calling it.
 */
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

/**
 * The new view type is written through writeViewType.
 */
fun onViewTypeChanged(viewTypeState: MutableState<SchedulesOverviewViewType>, newScheduleViewType: SchedulesOverviewViewType) {
    writeViewType(viewTypeState, newScheduleViewType)
}

fun writeScheduleBlocksMap(state: MutableState<Map<*, *>>, map: Map<*, *>) {
    state.value = map
}

fun readTrackEventCallback(state: State<Function1<Any?, Unit>>): Function1<Any?, Unit> {
    return state.value
}

/**
 * Steps run in order: store the selected schedule id, switch to the calendar, snap the four-step
 * sheet to HalfCollapsed, then set the 7-day mode. Whatever calendar mode was chosen before is
 * replaced by DAY_7.
 */
fun openScheduleInCalendar(
    onViewTypeChange: (SchedulesOverviewViewType) -> Unit,
    fourStepSheetState: FourStepModalBottomSheetStateWrapper,
    overviewViewModel: SchedulesOverviewViewModel,
    selectedScheduleIdState: MutableState<String?>,
    scheduleId: String?,
) {
    writeSelectedScheduleId(selectedScheduleIdState, scheduleId)
    onViewTypeChange(SchedulesOverviewViewType.CALENDAR)
    fourStepSheetState.snapTo(BottomSheetSnapState.HalfCollapsed)
    overviewViewModel.setSchedulesCalendarViewMode(SchedulesCalendarViewMode.DAY_7)
}

/**
 * Clears the calendar view model's limit-schedule sheet flag; the long-press variant below clears
 * its own separate flag.
 */
fun dismissLimitScheduleBottomSheet(calendarViewModel: SchedulesCalendarViewModel) {
    calendarViewModel.updateShowBottomSheetLimitSchedule(false)
}

/**
 * The action runs before the view switches to LIST, so it still sees the previous view type.
 */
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
    // The discard sheet opens only when changes are not yet confirmed and a four-step sheet type
    // is recorded. With changes confirmed, or with no four-step sheet, the FirstSchedule check
    // comes next.
    if (!readFlag(changesConfirmedState) && readManageSchedulesBottomSheetType(currentSheetTypeState) != null) {
        openSheet(SchedulesOverviewScreenBottomSheetType.DiscardChanges)
    } else if (readSheetType(overviewSheetTypeState) == SchedulesOverviewScreenBottomSheetType.FirstSchedule) {
        closeFirstScheduleSheet()
    } else {
        // The visible snackbar, if any, is dismissed before navigating back, so it does not linger
        // over the previous screen.
        scope.launch {
            snackbarHostState.currentSnackbarData?.dismiss()
            navigateBack()
        }
    }
    // The scroll position is reset to the bus default on every path, including when back only
    // opens the discard sheet or closes the first-schedule sheet.
    calendarViewModel.setDeviceSchedulesScrollPosition(ScheduleScrollBus.defaultPosition())
}

fun readShowLimitDialog(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Each of these sheet helpers opens the overview's modal sheet with one fixed type.
 */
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

/**
 * Only sets the delete-all flag to true; dismissing it is left to another writer of the same
 * state.
 */
fun onShowDeleteAllDialog(state: MutableState<Boolean>) {
    writeShowDeleteAllDialog(state, true)
}

/**
 * A chosen template opens the four-step sheet in its create form seeded with that template.
 */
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
    // The cast lets null and empty be handled alike: a two-item list is stored for undo with the
    // setup entity, while null or an empty list resets the calendar UI state.
    val collection = list as Collection<*>?
    if (collection != null && !collection.isEmpty()) {
        calendarViewModel.updateListScheduleToUndo(list, scheduleSetupEntity)
    } else {
        calendarViewModel.resetUiState()
    }
}

fun onScheduleBayTypeClicked(onSelectBayType: (DiffuserBayType) -> Unit, it: ScheduleItem) {
    // The bay type comes from the item's schedule entity, not from the screen's current bay.
    onSelectBayType(it.scheduleEntity.bayType)
}

/**
 * Returns a new unremembered state each call, so a composable caller must wrap it in remember to
 * keep one flag across recompositions.
 */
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
    // The observer forwards every lifecycle event to handleLifecycleEvent, which ignores the
    // events it does not handle.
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
    // The observer is added when the effect enters composition and removed in onDispose, so
    // re-keying the effect drops the old observer before a new one is added.
    lifecycleOwner.lifecycle.addObserver(observer)
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

fun writeSheetTypeState(state: MutableState<SchedulesOverviewScreenBottomSheetType?>, type: SchedulesOverviewScreenBottomSheetType) {
    writeSheetType(state, type)
}

/**
 * The dialog's current visibility is passed to onAction before the flag is cleared, then onDismiss
 * runs; for example, a visible dialog gives onAction(true), then the flag becomes false.
 */
fun launchDialogAction(
    scope: CoroutineScope,
    onAction: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    dialogVisibleState: MutableState<Boolean>,
) {
    scope.launch {
        onAction(dialogVisibleState.value)
        dialogVisibleState.value = false
        onDismiss()
    }
}

/**
 * Unchecked casts are suppressed because the tracking and stop callbacks arrive as KFunction<*>
 * and are cast to concrete function types. The stored tracking callback must take three arguments
 * and the stop callback none.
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
    // On each start, not only the first, the screen is tracked with its name, the onboarding flag
    // derived from the schedule's screen event and the tracking variant. The first-schedule sheet
    // opens again whenever showFirstScheduleSheet is true.
    if (event == Lifecycle.Event.ON_START) {
        (readTrackScreenCallback(trackScreenState) as (String, Boolean, Any?) -> Unit).invoke(
            screenName,
            isOnboarding(intuitiveSchedule.toScheduleScreenEvent()),
            intuitiveSchedule.trackingVariant,
        )
        if (showFirstScheduleSheet) {
            openSheet(SchedulesOverviewScreenBottomSheetType.FirstSchedule)
        }
    }
    // On resume a recorded four-step sheet is reopened by building a fresh instance.
    // CreateSchedule keeps its template, and EditSchedule keeps its item and schedule blocks map.
    // Any other recorded type is not reopened.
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
    // On stop the stored stop callback is invoked with no arguments.
    if (event == Lifecycle.Event.ON_STOP) {
        (readOnStopCallback(onStopState) as () -> Unit).invoke()
    }
}

fun onAddAnotherScheduleClicked(
    trackEvent: (AddAnotherScheduleTapped) -> Unit,
    openAddSchedule: () -> Unit,
    screenEventState: MutableState<ScheduleScreenEvent>,
) {
    // The tap is tracked with the current screen event and the INTUITIVE_V1 variant name before
    // the add-schedule action opens.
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
    // Resets the calendar UI state before closing, so the closing sheet does not leave pending
    // calendar edits behind.
    calendarViewModel.resetUiState()
    onClose()
}

fun handleSnackbarResult(result: SnackbarResult, onActionPerformed: () -> Unit, onDismissed: () -> Unit) {
    // Both SnackbarResult values are handled, each calling exactly one of the two callbacks.
    when (result) {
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
    // The confirmed flag is set before onContinue runs, so anything reading the flag during that
    // call already sees true.
    writeToggleFlag(confirmedState, true)
    onContinue()
}

fun readHasUnsavedChanges(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun deleteAllSchedulesAndClose(overviewViewModel: SchedulesOverviewViewModel, onClose: () -> Unit) {
    // Closing does not wait for the deletion; onClose runs as soon as deleteAllSchedules returns.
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
    // The overview's refreshSchedules is handed to the calendar view model as its refresh callback
    // along with the screen name, and the sheet closes right after the call returns.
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
    // Same shape as the single-block helper, but asks the calendar view model for a multi-block
    // update.
    calendarViewModel.updateMultiScheduleBlock(overviewViewModel::refreshSchedules, screenName)
    onClose()
}

fun toggleViewType(onViewTypeChange: (SchedulesOverviewViewType) -> Unit, viewType: SchedulesOverviewViewType) {
    // Switches to the inverse of the given view type.
    onViewTypeChange(viewType.inverse())
}

fun resetCalendarAfterEditAndClose(calendarViewModel: SchedulesCalendarViewModel, onClose: () -> Unit) {
    calendarViewModel.resetUiState()
    onClose()
}

fun showOrHide(show: Boolean, onShow: () -> Unit, onHide: () -> Unit) {
    // Exactly one of the two callbacks runs, chosen by the flag.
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
    // This long-press variant makes the same calls in the same order as
    // updateMultiScheduleBlockAndClose.
    calendarViewModel.updateMultiScheduleBlock(overviewViewModel::refreshSchedules, screenName)
    onClose()
}

fun onConfirmClicked(onConfirm: () -> Unit) {
    onConfirm()
}

fun resetCalendarAfterDiscardAndClose(calendarViewModel: SchedulesCalendarViewModel, onClose: () -> Unit) {
    // The calendar UI state is reset before closing, as in the other reset helpers.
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
    // Only the LIST view sets the refresh flag, and this helper never sets it back to false. The
    // selection is then forwarded with the content's overview state in every view.
    if (readViewType(viewTypeState) == SchedulesOverviewViewType.LIST) {
        refreshState.value = true
    }
    onSelectSchedule(scheduleId, content.overviewState)
}
