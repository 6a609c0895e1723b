package com.daldevio.devicecontrol.diffusercontrol

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.ModalBottomSheetValue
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.HapticFeedbackEventHandler
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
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
