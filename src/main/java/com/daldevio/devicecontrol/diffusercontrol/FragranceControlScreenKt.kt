package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.isGestureNavigation
import com.daldevio.designsystem.utility.navigationBarHeight
import com.daldevio.designsystem.utility.rememberJointPagerState
import com.daldevio.designsystem.utility.statusBarHeight
import dev.chrisbanes.haze.HazeTint
import unnamed.AnalyticsFlowProvider
import unnamed.BackgroundBrush
import com.daldevio.base.R.color as ColorRes
import unnamed.DiffuserBayFragrance
import unnamed.DiffusionModeViewModels
import com.daldevio.base.R.dimen as DimenRes
import unnamed.HazeStyles
import unnamed.LocalAnalyticsFlow
import unnamed.LocalHazeState
import com.daldevio.base.R.drawable as SettingsDrawables
import com.daldevio.base.R.drawable as ShareDrawables
import unnamed.brush
import unnamed.emitSheets
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesBanner
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import dev.chrisbanes.haze.b
import unnamed.BackdropState
import unnamed.BayFragranceState
import unnamed.ControlScheduleButton
import unnamed.FragranceLifeState
import unnamed.IntensityButtonState
import unnamed.ScheduleButtonState
import unnamed.SwitchButtonState
import unnamed.TimerButtonState
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.baseui.utility.HapticFeedbackEventHandler
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.BayConfigSelection
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.DefaultAndScheduleControllerConflict
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.FragranceDetails
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.FragranceRuntime
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.OrderHistory
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.ProductDetail
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.StartTimerConflict
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.TimerSetup
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.Unsubscribe
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.UnsubscribeSuccess
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.UpcomingOrderFragranceDetail
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState.Conflict
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState.Started
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DiffusionModeViewModelFactory
import unnamed.LocalScreenEnvironment
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailScreen
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import unnamed.CloseButton
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.daldevio.base.analytics.CancelTapped
import com.daldevio.base.analytics.LearnAboutScentNotesTapped
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.designsystem.components.FirmwareUpdateInProgressAppInfoBanner
import com.daldevio.designsystem.components.ConnectionTimedOutAppInfoBanner
import com.daldevio.designsystem.components.ReconnectingToDiffuserAppInfoBanner
import com.daldevio.designsystem.components.DiffuserOfflineAppInfoBanner
import com.daldevio.designsystem.components.FragranceErrorAppInfoBanner
import com.daldevio.designsystem.components.LowFragranceAppInfoBanner
import com.daldevio.designsystem.components.OutFragranceAppInfoBanner
import com.daldevio.designsystem.components.UnknownFragranceAppInfoBanner
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.subscriptions.SubscriptionsFlow
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import kotlin.reflect.KFunction0
import unnamed.LifecycleHolder
import unnamed.LocalSubscriptionsFlow

// Lays out the fragrance control screen: a background, a top bar, the fragrance pager,
// the bay controls and the smart vial sheets.
@Composable
fun FragranceControlContent(
    onBackClick: () -> Unit,
    baseUiState: FragranceControlScreenUiState.FragranceControlUiData,
    fragranceMapState: Map<DiffuserBayType, DiffuserBayFragrance>,
    onOpenDiffuserControl: () -> Unit,
    onOpenSchedules: (DiffuserBayType, Boolean) -> Unit,
    onOpenFragranceRuntime: () -> Unit,
    onSwapFragrance: () -> Unit,
    onOpenScentNotes: () -> Unit,
    onBayToggled: () -> Unit,
    onIntensityChanged: () -> Unit,
    onOpenTimerSheet: () -> Unit,
    selectedBay: DiffuserBayType,
    onPageChange: (Int) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    data: DetectedSmartVialData?,
    onDetectedSmartVialDismissed: () -> Unit,
    onOpenAutoAlternateFragrancesInfoSheet: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    bottomPadding: Dp = PuraTheme.globalDimens.paddingXlarge,
    diffuserID: String,
    event: DefaultScreenViewedEvent?,
    diffuserModel: DiffuserModel
) {
    // Keyed on nothing, so the model is created once for this composition and a later diffuserID
    // does not replace it.
    val model =
        remember { DiffusionModeViewModels.create(diffuserID) }
    val autoAlternateState = model.autoAlternateFragrancesDynamicState.collectAsStateWithLifecycle()

    // Derived state, so readers recompose only when the banner flag itself changes, not on every
    // auto-alternate emission.
    val bannerFlagState = remember {
        derivedStateOf { readAutoAlternateBannerFlag(autoAlternateState) }
    }

    val oscillationState = remember {
        derivedStateOf { readOscillationFlag(autoAlternateState) }
    }

    // Seeds the start/stop state from the active bay. The effect below overwrites it once it runs.
    val startStopActiveState = remember { mutableStateOf(baseUiState.activeBay == selectedBay) }

    // The same brush instance goes to the background modifier and the content section.
    val backgroundBrush = remember { BackgroundBrush() }

    // Bay indices start at 1 and pages at 0, so bay 2 maps to page 1. Values of 0 or below clamp
    // to page 0.
    val bayIndexPage = selectedBay.bayIndex.minus(1).coerceAtLeast(0)
    // Recomputed only when a different map instance arrives. The lambda lets the pager read the
    // count lazily.
    val pageCount = remember(fragranceMapState) { { countMapValues(fragranceMapState) } }
    val pagerState = rememberPagerState(
        initialPage = bayIndexPage,
        pageCount = pageCount
    )

    val jointPagerState = rememberJointPagerState(pagerState, bayIndexPage)

    // The check re-runs when the auto-alternate fragrances value, the selected bay index or the
    // active bay changes.
    LaunchedEffect(
        oscillationState,
        readAutoAlternateFragrances(autoAlternateState),
        selectedBay.bayIndex,
        baseUiState.activeBay
    ) {
        val isOscillation = oscillationState.value
        // In oscillation mode the bay counts as diffusing only while the device is currently
        // diffusing it, compared by bay index. Otherwise it must be the active bay.
        val isDiffusing = if (isOscillation) {
            val oscillating = readAutoAlternateFragranceState(autoAlternateState)
            oscillating.currentlyDiffusingBayIndex == selectedBay.bayIndex
        } else {
            baseUiState.activeBay == selectedBay
        }
        startStopActiveState.value = isDiffusing
    }

    // Lets the padding lambda read the latest navigation bar height without being recreated.
    val navigationBarHeightState = rememberUpdatedState(navigationBarHeight)

    Box(modifier = Modifier.Companion.fillMaxSize(), contentAlignment = Alignment.Companion.Center) {
        // Drawn first in the Box, so it sits beneath the column and the sheets.
        FragranceControlBackground(fragranceMapState, baseUiState.activeBay,baseUiState.isDiffusing, jointPagerState, modifier = Modifier.Companion.brush(backgroundBrush))

        Column(
            modifier = Modifier.Companion
                .fillMaxSize()
                .padding(bottom = bottomPadding)
                .conditional(
                    !isGestureNavigation(),
                    onModifierApply = { applyConditionalPadding(navigationBarHeightState, it) }),
            horizontalAlignment = Alignment.Companion.CenterHorizontally
        ) {
            // Null when the map has no entry for the selected bay. The product handle is then null
            // and sharing is disabled.
            val fragrance = fragranceMapState[selectedBay]
            val productHandle = fragrance?.entity?.productHandle
            val context = LocalContext.current
            // Sharing is enabled only when the remote flag is on and the fragrance is set and not
            // unknown.
            TopNavigationBar(
                topNavModifier = Modifier.Companion.padding(top = PuraTheme.globalDimens.paddingNormal + statusBarHeight),
                settingIcon = SettingsDrawables.ic_settings_bold,
                shareIcon = ShareDrawables.ic_share,
                onSettingClick = onOpenDiffuserControl,
                onBackClick = onBackClick,
                onShareClick = {
                    shareFragranceWithAnalytics(context, productHandle, fragrance, event, logEvent)
                },
                screenTitle = baseUiState.titleState.value,
                screenTitleColor = Color.Companion.White,
                isShareEnabled = fragrance?.entity?.let { FeatureFlags.Remote.isEnableSharingFragrance && it.isFragranceSet && !it.isUnknown } ?: false
            )

            // The pager fades to 75% opacity while nothing is diffusing.
            FragrancePager(
                pagerState = pagerState,
                fragranceMapState = fragranceMapState,
                onPageChange = onPageChange,
                onSwapFragrance = onSwapFragrance,
                onOpenScentNotes = onOpenScentNotes,
                minimumPage = bayIndexPage,
                modifier = Modifier.Companion
                    .weight(1f)
                    .alpha(if (!baseUiState.isDiffusing) 0.75f else 1f)
            )

            val hazeState = HazeStyles.createHazeState(
                color = colorResource(ColorRes.black_alpha_50),
                style = HazeTint(Color.Transparent),
                blurRadius = dimensionResource(DimenRes.diffuser_control_btns_bg_blur_radius),
                noiseFactor = 0f,
            )

            // The controls in the section read this haze through LocalHazeState.
            CompositionLocalProvider(value = LocalHazeState provides hazeState) {
                FragranceControlContentSection(baseUiState, selectedBay, oscillationState, onOpenSchedules, autoAlternateState, backgroundBrush, fragranceMapState, onSwapFragrance, onOpenFragranceRuntime, onIntensityChanged, onOpenTimerSheet, onBayToggled, bannerFlagState, onOpenAutoAlternateFragrancesInfoSheet, model, event, diffuserID, diffuserModel, startStopActiveState)
            }
        }

        // Emitted last, so the sheets draw above everything else in the Box.
        emitSheets(data, openAlternateFragranceSheet = {
            emitBayType(openUnknownFragrance, it)
        }, logEvent, appFlow = AnalyticsFlowProvider.AppFlows.from(LocalAnalyticsFlow.current), onDismiss = {
            invokeWithSmartVial(onDetectedSmartVialDismissed, it)
        })    }
}

@Preview
@Composable
private fun FragranceControlContentPreview() {
    PuraTheme {
        Surface(modifier = Modifier.fillMaxSize()) {}
    }
}

// Controls shown for one bay: schedule button, optional auto-alternate banner and the fragrance buttons.
@Composable
private fun FragranceBayControls(
    uiState: FragranceControlScreenUiState.Loaded,
    type: DiffuserBayType,
    isOscillationState: State<Boolean>,
    onScheduleClick: (DiffuserBayType, AutoAlternateFragrances) -> Unit,
    autoAlternateState: State<AutoAlternateFragrances>,
    backdropState: BackdropState,
    bayStates: Map<DiffuserBayType, BayFragranceState>,
    onAddFragranceClick: () -> Unit,
    onFragranceClick: () -> Unit,
    onIntensityClick: () -> Unit,
    onTimerClick: () -> Unit,
    onSwitchToggle: () -> Unit,
    showBannerState: State<Boolean>,
    onAutoAlternateInfoClick: () -> Unit,
    diffusionModeViewModel: DiffusionModeViewModel,
    event: DefaultScreenViewedEvent,
    deviceId: String,
    diffuserModel: DiffuserModel,
    switchCheckedState: MutableState<Boolean>,
) {
    Column(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        val schedules = listOf(
            uiState.scheduleFor(DiffuserBayType.FIRST_BAY),
            uiState.scheduleFor(DiffuserBayType.SECOND_BAY)
        )
        // Bays are checked in order, so the first bay's schedule wins when both are running.
        val runningSchedule = listOf(DiffuserBayType.FIRST_BAY, DiffuserBayType.SECOND_BAY)
            .mapNotNull { uiState.scheduleFor(it) }
            .firstOrNull { it.isRunning(uiState.diffuserState.timezone) }
        val isAnyScheduleRunning = schedules.any { it?.isRunning(uiState.diffuserState.timezone) ?: false }
        val baySchedule = uiState.scheduleFor(type)
        val isBayScheduleRunning = baySchedule?.isRunning(uiState.diffuserState.timezone) ?: false

        // In oscillation mode the button follows whichever schedule is running. The bay now
        // diffusing shows that schedule. Another bay shows only its own schedule, and only while
        // it is not running. With nothing running, no bay gets a button. Outside oscillation, each
        // bay shows its own schedule.
        val scheduleButtonState = if (isOscillationState.value) {
            if (runningSchedule != null) {
                if (autoAlternateState.value.currentlyDiffusingBayIndex == type.bayIndex) {
                    ScheduleButtonState(runningSchedule, isAnyScheduleRunning, uiState.diffuserState.timezone)
                } else if (baySchedule != null && !isBayScheduleRunning) {
                    ScheduleButtonState(baySchedule, isBayScheduleRunning, uiState.diffuserState.timezone)
                } else {
                    null
                }
            } else {
                null
            }
        } else if (baySchedule != null) {
            ScheduleButtonState(baySchedule, isBayScheduleRunning, uiState.diffuserState.timezone)
        } else {
            null
        }

        val panelColor = colorResource(ColorRes.black_alpha_25)
        val shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge)

        ControlScheduleButton(
            type,
            scheduleButtonState,
            { onScheduleClick(type, autoAlternateState.value) },
            Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .clip(shape)
                .b(backdropState),
            panelColor
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))

        // The banner shares the panel colour, clip shape and backdrop with the buttons, so all the
        // panels look alike.
        if (showBannerState.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                    .padding(bottom = PuraTheme.globalDimens.paddingSmall)
                    .clip(shape)
                    .b(backdropState)
                    .background(panelColor)
            ) {
                val bannerColor = colorResource(ColorRes.white)
                val bannerModifier = Modifier
                    .fillMaxWidth()
                    .padding(start = PuraTheme.globalDimens.padding20)
                    .padding(end = PuraTheme.globalDimens.padding18)
                    .padding(vertical = PuraTheme.globalDimens.paddingNormal)
                val isMultiBay = autoAlternateState.value.isDiffuserDiffusionModeOscillationMultiBay
                AutoAlternateFragrancesBanner(
                    {
                        onAutoAlternateInfoClick()
                        diffusionModeViewModel.trackAutoAlternateInfo(event)
                    },
                    bannerColor,
                    true,
                    bannerModifier,
                    { enabled ->
                        diffusionModeViewModel.setAutoAlternateFragrances(deviceId, enabled, event, diffuserModel)
                    },
                    isMultiBay
                )
            }
        }

        val bayState = bayStates[type]
        val usage = bayState?.fragranceUsage ?: 0L
        // In oscillation mode, intensity comes from the oscillation entry whose bay index matches
        // this bay, not from the bay state. first() expects such an entry whenever states is
        // non-null. A null oscillation or null states falls back to MEDIUM.
        val intensity = if (isOscillationState.value) {
            autoAlternateState.value.diffuserOscillation?.states
                ?.first { it.bay.bayIndex == type.bayIndex }
                ?.intensity ?: FragranceIntensity.MEDIUM
        } else {
            bayState?.intensity ?: FragranceIntensity.MEDIUM
        }

        // In oscillation mode a timer counts only when the oscillation's controlling feature is
        // "timer". It is shown on the bay now diffusing, whatever bay the timer names.
        val timerButtonState = if (isOscillationState.value &&
            autoAlternateState.value.diffuserOscillation?.state?.controllingFeature == "timer"
        ) {
            val timer = uiState.timer
            if (timer != null && autoAlternateState.value.currentlyDiffusingBayIndex == type.bayIndex) {
                TimerButtonState(timer.startTime, timer.endTime, uiState.isControlEnabled, uiState.timerConfig, onTimerClick)
            } else {
                null
            }
        } else {
            // Outside oscillation, the timer shows only if this bay has a timer, the controller is
            // a TimerController and the timer names this bay.
            val timer = if (bayState?.hasTimer == true && uiState.controller is TimerController) uiState.timer else null
            if (timer != null && timer.bayType == type) {
                TimerButtonState(timer.startTime, timer.endTime, uiState.isControlEnabled, uiState.timerConfig, onTimerClick)
            } else {
                null
            }
        }

        // Intensity, the fallback timer and the switch are all enabled only when the device is
        // online, control is allowed and a fragrance is set.
        val isIntensityEnabled = uiState.isDeviceOnline && uiState.isControlEnabled &&
            bayState?.fragrance?.isFragranceSet == true
        val isFragranceMissing = bayState?.fragrance?.isFragranceSet != true
        val expectedLifeHours = bayState?.fragrance?.expectedLifeHours ?: 0
        val isDeviceOnline = uiState.isDeviceOnline
        // A bay with no fragrance set counts as empty even if refill is not flagged.
        val isEmpty = isFragranceMissing || bayState?.needsRefill == true
        val fragranceLevel = bayState?.fragranceLevel
        // A missing bay state gives zero usage and zero expected life. Tapping routes to the add
        // flow when no fragrance is set, otherwise to the fragrance flow.
        val fragranceLifeState = FragranceLifeState(
            usage,
            expectedLifeHours,
            isEmpty,
            isDeviceOnline,
            fragranceLevel,
            { if (isFragranceMissing) onAddFragranceClick() else onFragranceClick() }
        )

        val isBayActive = bayStates[type]?.isActive ?: false
        val intensityButtonState = IntensityButtonState(
            intensity,
            isIntensityEnabled,
            isFragranceMissing,
            isBayActive,
            isBayScheduleRunning,
            onClick = { onIntensityClick() }
        )
        // When no timer applies, a zero start and end stand in, so the button row always gets a
        // timer state.
        val timerState = timerButtonState
            ?: TimerButtonState(0L, 0L, isIntensityEnabled, uiState.timerConfig, onTimerClick)

        val isSwitchChecked = switchCheckedState.value
        val isSwitchActive = bayStates[type]?.isActive ?: false

        FragranceControlButtons(
            type,
            fragranceLifeState,
            intensityButtonState,
            timerState,
            SwitchButtonState(isSwitchChecked, isIntensityEnabled, isSwitchActive, { _ -> onSwitchToggle() }),
            Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .clip(shape)
                .b(backdropState),
            panelColor
        )
    }
}

@Composable
fun FragranceControlScreen(
    onBackClick: () -> Unit,
    onOpenSchedules: (bayType: DiffuserBayType, isEmptyBayInitially: Boolean) -> Unit,
    onOpenSwapFragrance: (DiffuserBayType, DiffuserModel, String) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    openDiffuserSettings: () -> Unit,
    onDiffuserSetupIncomplete: () -> Unit,
    onOpenAwayModeSettings: (String, DiffuserModel) -> Unit,
    type: FragranceControlSheetType? = null,
    viewModel: FragranceControlViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
) {
    val baseUiState by viewModel.baseDiffuserUiState.collectAsStateWithLifecycle()
    val observationConnectionState by viewModel.observationConnectionState.collectAsStateWithLifecycle()
    val fragranceMapState by viewModel.fragranceMapState.collectAsStateWithLifecycle()
    val selectedBay by viewModel.selectedBayType.collectAsStateWithLifecycle()
    val diffuserControlPromptType by viewModel.visibleDiffuserControlPromptType.collectAsStateWithLifecycle()
    val detectedNewFragranceData by viewModel.detectedNewFragranceData.collectAsStateWithLifecycle()

    val scope: CoroutineScope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // The lifecycle observer below is created once per lifecycleOwner, so it reads these delegates
    // to always call the current function references.
    val startDataObservationLatest by rememberUpdatedState(viewModel::startDataObservation)
    val stopDataObservationLatest by rememberUpdatedState(viewModel::stopDataObservation)
    // Set on ON_PAUSE and cleared by the first fragranceMapState change that follows, which is
    // then skipped.
    var ignoreFragranceStateChangeAfterBackground: Boolean by remember {
        mutableStateOf(
            false
        )
    }

    val screenEnvironment = LocalScreenEnvironment.current

    // Saved across configuration changes, so a recreated screen is not treated as a first resume
    var isFirstResume by rememberSaveable { mutableStateOf(true) }

    // Starts from the type argument, but this is plain remember, so it is lost on configuration
    // change, unlike isFirstResume.
    var currentBottomSheetType by remember {
        mutableStateOf(type)
    }

    // Used both as the sheet animation length and as the wait before clearing sheet state, so the
    // two stay in step.
    val bottomSheetAnimationDuration = 550

    val bottomSheetState: ModalBottomSheetStateWrapper =
        rememberModalBottomSheetStateWrapper(
            ModalBottomSheetValue.Hidden,
            true,
            true,
            tween(bottomSheetAnimationDuration),
        )

    // Hides the sheet and, once the animation is over and it stayed hidden, clears the sheet state
    val hideBottomSheetWaitingForAnimation: suspend (Long) -> Unit = { animationDuration ->
        bottomSheetState.hide()
        delay(animationDuration)
        if (!bottomSheetState.isVisible) {
            // Reached only if no show started during the delay; otherwise a newly requested sheet
            // keeps its type.
            currentBottomSheetType = null
            viewModel.resetDiffuserControlConfirmPrompt()
            viewModel.resetTimerRequestState()
        }
    }

    val hideBottomSheet: () -> Unit = {
        scope.launch {
            hideBottomSheetWaitingForAnimation(bottomSheetAnimationDuration.toLong())
        }
    }

    val showBottomSheet: (FragranceControlSheetType) -> Unit = { sheetType ->
        currentBottomSheetType = sheetType
        scope.launch {
            bottomSheetState.show()
        }
    }

    // The new type is set only after the old sheet has hidden and its state was cleared, so a
    // replace takes at least 550 ms.
    val replaceBottomSheet: (FragranceControlSheetType) -> Unit = { sheetType ->
        scope.launch {
            hideBottomSheetWaitingForAnimation(bottomSheetAnimationDuration.toLong())
            showBottomSheet(sheetType)
        }
    }

    // Created once with the diffuser id read at first composition; a later id is not picked up.
    val diffusionModeViewModel = remember {
        DiffusionModeViewModelFactory.create(viewModel.getDiffuserId())
    }
    val autoAlternateFragrancesDynamicState by diffusionModeViewModel.autoAlternateFragrancesDynamicState.collectAsStateWithLifecycle()

    // Managing Life cycle
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // On the first resume the sheet is not reopened, so an initial type argument is
                // not shown from here.
                Lifecycle.Event.ON_RESUME -> {
                    startDataObservationLatest()
                    // A non-null type on a later resume means a sheet was open when leaving, since
                    // hiding clears it.
                    if (!isFirstResume) {
                        currentBottomSheetType?.let { showBottomSheet(it) }
                    }
                    isFirstResume = false
                }

                // A pause arms the ignore flag, so the fragrance refresh on return does not close
                // an open details sheet.
                Lifecycle.Event.ON_PAUSE -> {
                    dynamicExperimentViewModel.stopDynamicExperiment()
                    ignoreFragranceStateChangeAfterBackground = true
                }

                // Observation stops only on ON_STOP, so a pause alone leaves it running.
                Lifecycle.Event.ON_STOP -> {
                    stopDataObservationLatest()
                }

                else -> {
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        // Also stops the experiment here, for when the screen leaves composition without a pause.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            dynamicExperimentViewModel.stopDynamicExperiment()
        }
    }

    // Treated as incomplete setup when the diffuser model is unknown or the selected bay has no
    // map entry.
    val onSwapFragrance: () -> Unit = {
        val diffuserModel = baseUiState.itemData?.diffuserModel
        if (diffuserModel == null || fragranceMapState[selectedBay] == null) {
            onDiffuserSetupIncomplete()
        } else {
            onOpenSwapFragrance(selectedBay, diffuserModel, viewModel.getDiffuserId())
        }
    }

    var isTopBarVisible by remember { mutableStateOf(false) }

    HapticFeedbackEventHandler(viewModel)

    SystemBarsAppearance(false)

    var bottomBarContentPadding = PuraTheme.globalDimens.paddingXlarge
    val bannerHeight = PuraStatusInfoBannerDefaults.tallerBannerDimensions().bannerHeight()

    var bottomAppBanner by remember { mutableStateOf<FragranceControlAppInfoBanner?>(null) }

    // Keyed on every input of fromState, so the banner is rebuilt whenever any of them changes.
    LaunchedEffect(
        selectedBay,
        baseUiState.itemData,
        baseUiState.stateObservationStatus,
        fragranceMapState,
        observationConnectionState
    ) {
        bottomAppBanner = FragranceControlAppInfoBanner.fromState(
            baseUiState,
            fragranceMapState[selectedBay],
            observationConnectionState
        )
    }

    val autoAlternateFragrancesData = viewModel.autoAlternateFragrancesData
    // Keyed on the reference read from the view model at this composition.
    LaunchedEffect(autoAlternateFragrancesData) {
        diffusionModeViewModel.updateAutoAlternateFragrancesState(viewModel.autoAlternateFragrancesData)
    }

    // Default padding is paddingXlarge; with a banner it becomes banner height plus
    // paddingSmallPlus.
    if (bottomAppBanner != null) {
        bottomBarContentPadding = bannerHeight + PuraTheme.globalDimens.paddingSmallPlus
    }

    val statusInfoBannerSlotPadding by animateDpAsState(
        targetValue = bottomBarContentPadding,
        label = "bottomBarContentPaddingAnimation"
    )

    var selectedProductId by remember { mutableStateOf<String?>(null) }

    val openBayConfigSelection: () -> Unit = {
        replaceBottomSheet(BayConfigSelection)
    }

    LaunchedEffect(fragranceMapState) {
        // The first fragrance update after returning from background must not close the sheet
        if (ignoreFragranceStateChangeAfterBackground) {
            ignoreFragranceStateChangeAfterBackground = false
            return@LaunchedEffect
        }
        // Only an open details sheet is closed, and only when the selected bay has no fragrance or
        // it is not set.
        if (bottomSheetState.isVisible && currentBottomSheetType is FragranceDetails) {
            if (fragranceMapState[selectedBay]?.fragrance == null ||
                fragranceMapState[selectedBay]?.fragrance?.isFragranceSet() != true
            ) {
                hideBottomSheet()
            }
        }
    }

    // Back presses go through this debouncer with a 2000 ms interval.
    val clickDebouncer = rememberClickDebouncer(debounceIntervalMillis = 2000L)

    val handleBackPress: () -> Unit = {
        clickDebouncer.processClick {
            // Back closes an open sheet first and leaves the screen only when none is visible.
            if (bottomSheetState.isVisible) {
                hideBottomSheet()
            } else {
                onBackClick()
            }
        }
    }

    BackHandler {
        handleBackPress()
    }

    val timerRequestState by viewModel.timerRequestState.collectAsStateWithLifecycle()
    LaunchedEffect(timerRequestState) {
        // Started closes only an open timer setup sheet; any other sheet stays.
        if (timerRequestState is Started &&
            bottomSheetState.isVisible &&
            currentBottomSheetType == TimerSetup
        ) {
            hideBottomSheet()
        } else if (timerRequestState is Conflict) {
            // If a sheet is already showing, its content is swapped to the conflict without
            // another show animation.
            if (bottomSheetState.isVisible) {
                currentBottomSheetType = StartTimerConflict
            } else {
                showBottomSheet(StartTimerConflict)
            }
        }
    }

    LaunchedEffect(diffuserControlPromptType) {
        // A null prompt does nothing here; the prompt is reset when a sheet finishes hiding.
        if (diffuserControlPromptType != null) {
            showBottomSheet(DefaultAndScheduleControllerConflict)
        }
    }

    var isExitState by remember { mutableStateOf(false) }

    // With no sheet type, gestures are off.
    val gesturesEnabled = currentBottomSheetType?.gesturesEnabled ?: false
    // Exit state disables sheet gestures whatever the sheet type.
    val sheetGesturesEnabled = !isExitState && (gesturesEnabled ||
            currentBottomSheetType is FragranceDetails ||
            currentBottomSheetType == BayConfigSelection ||
            currentBottomSheetType is FragranceRuntime ||
            currentBottomSheetType is ProductDetail ||
            currentBottomSheetType is UpcomingOrderFragranceDetail)
    // Unsubscribe, OrderHistory and UnsubscribeSuccess are full height, but have sheet gestures
    // only through their own gesturesEnabled.
    val isFullHeightSheet = currentBottomSheetType is FragranceDetails ||
            currentBottomSheetType == BayConfigSelection ||
            currentBottomSheetType is FragranceRuntime ||
            currentBottomSheetType is ProductDetail ||
            currentBottomSheetType is Unsubscribe ||
            currentBottomSheetType is OrderHistory ||
            currentBottomSheetType == UnsubscribeSuccess

    PuraTheme {
        FragranceControlScreenContent(
            gesturesEnabled = gesturesEnabled,
            bottomSheetState = bottomSheetState,
            viewModel = viewModel,
            showBottomSheet = showBottomSheet,
            sheetGesturesEnabled = sheetGesturesEnabled,
            isFullHeightSheet = isFullHeightSheet,
            isExitState = isExitState,
            onExitStateChange = { isExitState = it },
            timerRequestState = timerRequestState,
            screenEnvironment = screenEnvironment,
            lifecycleOwner = lifecycleOwner,
            hideBottomSheet = hideBottomSheet,
            onOpenAwayModeSettings = onOpenAwayModeSettings,
            replaceBottomSheet = replaceBottomSheet,
            currentBottomSheetType = currentBottomSheetType,
            autoAlternateFragrancesUiState = autoAlternateFragrancesDynamicState,
            selectedBay = selectedBay,
            baseUiState = baseUiState,
            selectedProductId = selectedProductId,
            onSelectedProductIdChange = { selectedProductId = it },
            openBayConfigSelection = openBayConfigSelection,
            onSwapFragrance = onSwapFragrance,
            fragranceMap = fragranceMapState,
            isTopBarVisible = isTopBarVisible,
            onTopBarVisibilityChange = { isTopBarVisible = it },
            openUnknownFragrance = openUnknownFragrance,
            diffuserControlPromptType = diffuserControlPromptType,
            onBackClick = onBackClick,
            openDiffuserSettings = openDiffuserSettings,
            onOpenSchedules = onOpenSchedules,
            detectedNewFragranceData = detectedNewFragranceData,
            bottomBarContentPadding = statusInfoBannerSlotPadding,
            bottomAppBanner = bottomAppBanner,
        )
    }
}

/**
 * Close button that dismisses the open sheet.
 */
@Composable
private fun FragranceControlDismissAction(onSheetClick: (FragranceControlSheetType?) -> Unit) {
    // Passing null closes whatever sheet is open. The lambda is keyed on onSheetClick so it stays
    // the same instance across recompositions until the callback changes.
    val closeSheet = remember(onSheetClick) { { onSheetClick(null) } }
    CloseButton(closeSheet)
}

@Composable
private fun SwapSheetContent(
    sheetType: FragranceControlSheetType.ProductSheetType.SwapFragrance,
    onSheetClick: (FragranceControlSheetType?) -> Unit,
) {
    val inactiveProduct = sheetType.inactiveProduct
    val closeSwap = remember(onSheetClick) { { onSheetClick(null) } }
    // Closing the plan detail reopens this same swap sheet instead of dismissing everything, so
    // the user comes back to the list they came from.
    val viewChoosePlanDetail = remember(onSheetClick, sheetType) {
        { subscriptionListProduct: ShopifyProductData, analyticsScreenViewedEvent: DefaultScreenViewedEvent ->
            onSheetClick(
                FragranceControlSheetType.ProductSheetType.ChoosePlanDetail(
                    product = subscriptionListProduct,
                    closeOperation = { onSheetClick(sheetType) },
                    analyticsScreenViewedEvent = analyticsScreenViewedEvent,
                ),
            )
        }
    }
    // Sliding down goes back to this swap sheet, while closeSwap dismisses all sheets.
    val backToDisplay = remember(onSheetClick, sheetType) {
        { onSheetClick(sheetType) }
    }

    SwapSubscriptionListScreen(
        currentSubscription = inactiveProduct,
        onClosePage = closeSwap,
        onOpenDetail = viewChoosePlanDetail,
        modifier = Modifier.smoothSlideDownToClose(onClose = backToDisplay),
        analyticsScreenViewedEvent = sheetType.closeOperation,
    )
}

@Composable
private fun ProductListDetailContent(
    onSheetClick: (FragranceControlSheetType?) -> Unit,
    model: ProductListDetailViewModel,
) {
    val selectSwapProduct = remember { {} }
    val closeDetail = remember(onSheetClick) { { onSheetClick(null) } }

    ProductListDetailScreen(
        onSelectProduct = selectSwapProduct,
        onClosePage = closeDetail,
        model = model,
    )
}

@Composable
private fun FragranceControlContentSection(
    model: FragranceControlViewModel,
    onNavigateBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenProductDetail: (ShopifyProductData, DefaultScreenViewedEvent) -> Unit,
    onSheetClick: (FragranceControlSheetType?) -> Unit,
    onOpenProductList: () -> Unit,
    onBayTypeSelected: (DiffuserBayType) -> Unit,
    displayState: State<FragranceControlScreenUiState.FragranceControlUiData>,
    hasRefillableCartridgeState: State<Map<String, Boolean>>,
    filledDiffuserBayTypeState: State<DiffuserBayType>,
    smartVialIdFlow: State<DetectedSmartVialData>,
    navigationBarHeightState: State<Dp>,
    bannerStateHolder: MutableState<FragranceControlAppInfoBanner?>,
) {
    // Reading the State values here subscribes this composable, so a change in any of them
    // recomposes the whole section.
    val display = displayState.value
    val refillableCartridges = hasRefillableCartridgeState.value
    val filledDiffuserBayType = filledDiffuserBayTypeState.value
    // Method references are remembered per model so children get stable callbacks and skip
    // needless recomposition.
    val onOpenGateDetector = remember(model) {
        model::openGateDetector
    }
    val onOpenHelp = remember(model) {
        model::openHelpDialog
    }
    val rawSmartVialId = smartVialIdFlow.value
    val onSuddenDiffuserBayChange = remember(model) {
        model::onSuddenDiffuserBayChange
    }
    val navigationBarHeight = navigationBarHeightState.value
    val diffuserId = model.diffuserId
    val currentScreenEvent = model.diffuserControlScreenEvent
    val diffuserModel = model.diffuserModel

    // Each sheet opener is rebuilt only when onSheetClick changes.
    val onCartridgeReplaced = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.CartridgeReplaced) } }
    val openGateDetectorOrGetNewSmartVialSheet = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.SmartVial) } }
    val viewProductDetail = remember(model) { { model.viewProductDetail() } }
    val openDiffuserControlHelp = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.DiffuserControlHelp) } }
    val openDiffuserData = remember(model) { { model.openDiffuserDataDialog() } }
    val openDiffuserSheet = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.DiffuserSheet) } }

    // Arguments are positional, so their order must match the parameter order of
    // FragranceControlContent exactly.
    FragranceControlContent(
        onNavigateBack,
        display,
        refillableCartridges,
        onOpenSettings,
        onOpenProductDetail,
        onCartridgeReplaced,
        onOpenProductList,
        openGateDetectorOrGetNewSmartVialSheet,
        viewProductDetail,
        onOpenHelp,
        openDiffuserControlHelp,
        filledDiffuserBayType,
        onOpenGateDetector,
        onBayTypeSelected,
        rawSmartVialId,
        openDiffuserData,
        openDiffuserSheet,
        onSuddenDiffuserBayChange,
        navigationBarHeight,
        diffuserId,
        currentScreenEvent,
        diffuserModel,
    )

    // rememberUpdatedState keeps the padding on the latest navigation bar height without
    // recreating the modifier chain.
    val navigationBarPadding = rememberUpdatedState(getNavigationBarHeight())
    val bannerState = bannerStateHolder.value
    // Declared after the content so the banner is drawn on top of it. The transparent background
    // leaves the content visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent)
            // With button navigation the banner is kept above the navigation bar
            .conditional(!isGestureNavigation) { padding(bottom = navigationBarPadding.value) },
        contentAlignment = Alignment.BottomCenter
    ) {
        // The banner shows only while the holder contains a banner. Setting it to null fades the
        // banner out.
        FadeAnimatedVisibility(
            modifier = Modifier.align(Alignment.BottomCenter),
            visible = bannerState != null,
        ) {
            // States are passed rather than their values, so the banner reads them itself and
            // recomposes on its own.
            FragranceControlBannerContent(
                onOpenProductList,
                model,
                onBayTypeSelected,
                filledDiffuserBayTypeState,
                onSheetClick,
                bannerStateHolder,
                hasRefillableCartridgeState,
                displayState,
            )
        }
    }

    ViewModelBottomSheetMessageHandler(
        viewModel = model,
    )
}

@Composable
private fun appInfoBannerContent(
    onClick: () -> Unit,
    viewModel: FragranceControlViewModel,
    onBaySelected: (DiffuserBayType) -> Unit,
    selectedBay: State<DiffuserBayType>,
    onDeviceOffline: (FragranceControlSheetType) -> Unit,
    appInfoBannerState: MutableState<FragranceControlAppInfoBanner?>,
    fragrancesState: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    screenUiState: State<FragranceControlScreenUiState.FragranceControlUiData>,
) = when (getAppInfoBanner(appInfoBannerState)) {
    // A bay with no entry or no entity gives an empty fragrance name, not null.
    FragranceControlAppInfoBanner.OUT_OF_STOCK -> OutFragranceAppInfoBanner(
        getBayFragrances(fragrancesState)[getSelectedBay(selectedBay)]?.entity?.name.orEmpty(),
        onClick,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
    )

    FragranceControlAppInfoBanner.LOW_FRAGRANCE -> LowFragranceAppInfoBanner(
        {
            onLowFragranceBannerClicked(
                viewModel = viewModel,
                onClick = onClick,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
    )

    FragranceControlAppInfoBanner.LOW_FRAGRANCE_FROM_BAY_DETAILS -> LowFragranceAppInfoBanner(
        {
            onLowFragranceBannerTapped(
                viewModel = viewModel,
                onClick = onClick,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
        false,
    )

    FragranceControlAppInfoBanner.UNKNOWN_FRAGRANCE -> UnknownFragranceAppInfoBanner(
        { onBayConfirmed(onBaySelected, selectedBay) },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.ERROR_FRAGRANCE -> FragranceErrorAppInfoBanner(
        viewModel::retryFragranceError,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.DEVICE_OFFLINE -> DiffuserOfflineAppInfoBanner(
        {
            onDeviceOfflineBannerClicked(
                viewModel = viewModel,
                onDeviceOffline = onDeviceOffline,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.FIRMWARE_UPDATE_IN_PROGRESS -> {
        FirmwareUpdateInProgressAppInfoBanner(
            readScreenUiStateValue(screenUiState).updateStatus == DiffuserUpdateStatus.FINISHING,
            PuraStatusInfoBannerDefaults.tallerBannerDimensions()
        )
    }

    FragranceControlAppInfoBanner.RECONNECTING_TO_DIFFUSER -> ReconnectingToDiffuserAppInfoBanner(
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.CONNECTION_TIMED_OUT -> ConnectionTimedOutAppInfoBanner(
        viewModel::retryConnection,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    // With no banner set, nothing is drawn.
    null -> Unit
}

fun showBottomSheet(
    scope: CoroutineScope,
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
    sheetType: FragranceControlSheetType,
) {
    // show() is suspending, so it runs in the coroutine. The sheet type is set first so the sheet
    // opens with the new content already in place.
    scope.launch {
        sheetTypeState.value = sheetType
        bottomSheetState.show()
    }
}

fun onCancelTimerTapped(
    viewModel: FragranceControlViewModel,
    event: TimerScreenEvent,
) {
    // The heater is switched off before the cancel event is logged, with the current diffuserId.
    viewModel.onToggleHeaterState(false)
    viewModel.logEvent(
        CancelTapped(
            event,
            viewModel.diffuserId
        )
    )
}

fun replaceBottomSheet(
    scope: CoroutineScope,
    sheetTypeState: suspend (FragranceControlSheetType) -> Unit,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    nextSheet: FragranceControlSheetType,
) {
    // sheetTypeState is suspending and finishes before showBottomSheet runs. This keeps the new
    // sheet from being shown before the type switch is complete.
    scope.launch {
        sheetTypeState(nextSheet)
        showBottomSheet(nextSheet)
    }
}

fun onSheetDismissed(
    resetDiffuserControlConfirmPrompt: () -> Unit,
    promptCodeState: MutableState<String?>,
) {
    // The prompt code is cleared before the view model prompt is reset, so both are empty once the
    // sheet closes.
    promptCodeState.value = null
    resetDiffuserControlConfirmPrompt()
}

fun enableFlag(state: MutableState<Boolean>) {
    setFlag(state, true)
}

fun observeLifecycle(
    lifecycleOwner: LifecycleHolder,
    viewModel: DynamicExperimentViewModel,
    bleMonitor: State<KFunction0<Unit>>,
    firstResume: MutableState<Boolean>,
    pendingAutoReplenishDialog: MutableState<FragranceControlSheetType?>,
    replaceSheet: (FragranceControlSheetType) -> Unit,
    sseLifecycleObserver: State<KFunction0<Unit>>,
    canSpectrumBePlayedApartFromFragOrTimer: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult = with(scope) {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                // The function is read from State at event time, so the latest callback runs
                // rather than the one captured when the observer was created.
                readKFunctionState(bleMonitor)()
                viewModel.dispatcherViewAction(DynamicExperimentViewAction.StartObservations)
            }

            Lifecycle.Event.ON_RESUME -> {
                // Only the first ON_RESUME while firstResume is still false shows the pending
                // auto-replenish sheet. Later resumes skip it until firstResume is reset.
                if (!isFirstResumeHandled(firstResume)) {
                    getCurrentSheetType(pendingAutoReplenishDialog)?.let(replaceSheet)
                    setFirstResumeHandled(firstResume, true)
                }
            }

            Lifecycle.Event.ON_STOP -> readKFunctionValue(sseLifecycleObserver)()
            // Every pause sets the flag to true. Nothing on resume sets it back.
            Lifecycle.Event.ON_PAUSE -> setCanSpectrumBePlayed(canSpectrumBePlayedApartFromFragOrTimer, true)
            else -> Unit
        }
    }
    // Lifecycle replays the events up to the current state to a newly added observer. When the
    // effect starts on an already resumed screen, ON_START and ON_RESUME still fire here.
    lifecycleOwner.lifecycle.addObserver(observer)
    // The observer is removed when the effect leaves composition, so it never outlives the screen
    // or fires twice after the effect restarts.
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}

fun onLearnAboutScentNotes(
    viewModel: FragranceControlViewModel,
    onShowSheet: (FragranceControlSheetType) -> Unit,
    fragranceEntity: DataFragranceEntity,
) {
    // Logging needs a screen event. The sheet is shown either way.
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            LearnAboutScentNotesTapped(
                screen,
                fragranceName = fragranceEntity.name,
                brandName = fragranceEntity.brand.orEmpty(),
            )
        )
    }
    onShowSheet(FragranceControlSheetType.LearnMoreAboutFragrances)
}

fun invokeWithSelectedBay(
    onBaySelected: (DiffuserBayType) -> Unit,
    selectedBay: State<DiffuserBayType>,
) {
    onBaySelected(getSelectedBay(selectedBay))
}

fun onReplenishRequested(
    viewModel: FragranceControlViewModel,
    showReplenishAfterSetupDialog: () -> Unit,
    onReplenish: (
        DiffuserBayType,
        DiffuserModel,
        String?,
    ) -> Unit,
    selectedBay: State<DiffuserBayType>,
    screenUiState: State<FragranceControlScreenUiState.FragranceControlUiData>,
    fragrances: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
) {
    // With setup incomplete, the setup dialog is shown instead and onReplenish is not called.
    if (viewModel.isDiffuserWithSetupIncomplete()) {
        showReplenishAfterSetupDialog()
    } else {
        onReplenish(
            getSelectedBay(selectedBay),
            readScreenUiStateValue(screenUiState).diffuserModel,
            if (getBayFragrances(fragrances)[getSelectedBay(selectedBay)]?.entity?.isFragranceSet() == true) {
                getBayFragrances(fragrances)[getSelectedBay(selectedBay)]?.entity?.rawFragranceCode
            } else {
                null
            },
        )
    }
}

fun onHeaterOn(
    onHeaterIndicatorClick: () -> Unit,
    viewModel: FragranceControlViewModel,
) {
    onHeaterIndicatorClick()
    viewModel.onToggleHeaterState(true)
}

fun getFlag(flag: MutableState<Boolean>) = flag.value

// Picks the sheet that follows the dismissed one, then clears the current sheet type.
fun onBottomSheetDismissed(
    viewModel: FragranceControlViewModel,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
) {
    viewModel.resetDiffuserControlConfirmPrompt()
    viewModel.resetTimerRequestState()
    when (getCurrentSheetType(sheetTypeState)) {
        is FragranceControlSheetType.VisibleReturnSheet,
        FragranceControlSheetType.VisibleReturnScreen ->
            showBottomSheet(FragranceControlSheetType.SheetVisibility(true))

        FragranceControlSheetType.DefaultReturnScreen,
        FragranceControlSheetType.DefaultReturnPage,
        is FragranceControlSheetType.DefaultReturnSheet ->
            showBottomSheet(FragranceControlSheetType.SheetVisibility())

        is FragranceControlSheetType.ShipNow -> {
            (getCurrentSheetType(sheetTypeState) as? FragranceControlSheetType.ShipNow)?.let { shipNow ->
                showBottomSheet(FragranceControlSheetType.SheetVisibility(shipNow.step == ShipNowFlowStep.SUCCESS))
            }
        }

        else -> Unit
    }
    // This runs after any follow-up showBottomSheet call, whatever branch was taken.
    setCurrentSheetType(sheetTypeState, null)
}

fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun applyBottomPadding(state: State<Dp>, modifier: Modifier): Modifier =
    modifier.padding(bottom = readDpState(state))

fun getSelectedBay(bay: State<DiffuserBayType>) = bay.value

fun onLowFragranceBannerClicked(
    viewModel: FragranceControlViewModel,
    onClick: () -> Unit,
) {
    // The analytics event is skipped when there is no screen event, but onClick still runs.
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            StatusBannerClicked(
                viewModel.diffuserId,
                StatusBannerAction.LOW_FRAGRANCE,
                screen
            )
        )
    }
    onClick()
}

fun getAppInfoBanner(state: MutableState<FragranceControlAppInfoBanner?>) = state.value

fun onLowFragranceBannerTapped(
    viewModel: FragranceControlViewModel,
    onClick: () -> Unit,
) {
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            StatusBannerClicked(
                viewModel.diffuserId,
                StatusBannerAction.LOW_FRAGRANCE,
                screen
            )
        )
    }
    onClick()
}

fun setAppInfoBanner(
    state: MutableState<FragranceControlAppInfoBanner?>,
    value: FragranceControlAppInfoBanner?,
) {
    state.value = value
}

fun onBayConfirmed(
    onBaySelected: (DiffuserBayType) -> Unit,
    selectedBay: State<DiffuserBayType>,
) {
    onBaySelected(getSelectedBay(selectedBay))
}

fun getBannerHeight(state: State<Dp>) = state.value

fun onDeviceOfflineBannerClicked(
    viewModel: FragranceControlViewModel,
    onDeviceOffline: (FragranceControlSheetType) -> Unit,
) {
    // Whether or not the event is logged, the offline troubleshoot sheet always opens.
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            StatusBannerClicked(
                viewModel.diffuserId,
                StatusBannerAction.DEVICE_OFFLINE,
                screen
            )
        )
    }
    onDeviceOffline(FragranceControlSheetType.DiffuserOfflineTroubleshoot)
}

fun getStringValue(state: MutableState<String?>) = state.value

fun onBaseSheetDismissed(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    // SheetVisibility is built with its default argument here, unlike the SheetVisibility(true)
    // used for the visible-return sheets.
    replaceSheet(FragranceControlSheetType.SheetVisibility())
}

fun setStringValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

fun showScentNotes2Sheet(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    replaceSheet(FragranceControlSheetType.ScentNotes2)
}

fun showFragranceFaqSheet(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    replaceSheet(FragranceControlSheetType.FragranceFaq)
}

fun onHeaterOff(viewModel: FragranceControlViewModel) {
    viewModel.onToggleHeaterState(false)
}

fun getPromptType(state: State<FragranceControlPromptType>) = state.value

fun showSheetDismissedSheet(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    replaceSheet(FragranceControlSheetType.SheetDismissed)
}

// Closes the open sheet, or opens one through the debouncer.
fun onToggleBottomSheet(
    bottomSheetState: ModalBottomSheetStateWrapper,
    closeDrawer: () -> Unit,
    onShowDebouncer: ClickDebouncer,
    showDebouncer: () -> Unit,
) {
    // Closing goes straight through. Only opening is debounced, so repeated taps can't stack show
    // requests.
    if (bottomSheetState.isVisible()) {
        closeDrawer()
    } else {
        onShowDebouncer.debounce(showDebouncer)
    }
}

fun onSmartVialDismissed(viewModel: FragranceControlViewModel) {
    viewModel.onDetectedSmartVialDismissed()
}

@Composable
private fun WithEasyReplenishFlow(
    content: @Composable () -> Unit,
) {
    // Everything inside content reads EASY_REPLENISH from LocalSubscriptionsFlow. Code outside
    // this call keeps the outer value.
    CompositionLocalProvider(
        LocalSubscriptionsFlow provides SubscriptionsFlow.EASY_REPLENISH
    ) {
        content()
    }
}
