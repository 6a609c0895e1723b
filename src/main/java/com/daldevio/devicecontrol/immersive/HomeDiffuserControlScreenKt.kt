package com.daldevio.devicecontrol.immersive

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
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.HapticFeedbackEventHandler
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.rememberZoomOverlayState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionHandler
import com.daldevio.devicecontrol.immersive.banners.ImmersiveControlAppInfoBanner
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DiffusionModeViewModelStore
import unnamed.LocalHostLifecycleOwner
import unnamed.LocalScreenEnvironment
import unnamed.SystemBackHandler
import unnamed.diffuserControlActionHandler
import unnamed.uiStateBannerKey

@Composable
fun HomeDiffuserControlScreen(
    // Device identity
    diffuserId: String,
    diffuserModel: DiffuserModel,

    // Behavioral callbacks
    onBackClick: () -> Unit,
    onOpenAwayModeSettings: (String, DiffuserModel) -> Unit,
    onOpenSchedules: (DiffuserBayType, Boolean) -> Unit,
    onOpenSwapFragrance: (selectedBayAfterTapDrawer: DiffuserBayType, diffuserModel: DiffuserModel, diffuserId: String) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    openDiffuserSettings: () -> Unit,

    sheetType: FragranceControlSheetType? = null,
    // ViewModel
    viewModel: FragranceControlViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
) {
    // ======== FLOW COLLECTION ========
    val uiState by viewModel.immersiveUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val observationConnectionState by viewModel.observationConnectionState.collectAsStateWithLifecycle()
    val selectedBayType by viewModel.selectedBayType
        .collectAsStateWithLifecycle()
    val timerRequestState by viewModel.timerRequestState.collectAsStateWithLifecycle()
    val visibleDiffuserControlPromptType by viewModel.visibleDiffuserControlPromptType.collectAsStateWithLifecycle()
    val detectedNewFragranceData by viewModel.detectedNewFragranceData.collectAsStateWithLifecycle()

    // ======== UI STATE ==========
    val zoomOverlayState = rememberZoomOverlayState()

    val launchScope = rememberCoroutineScope()

    val lifecycleOwner = LocalHostLifecycleOwner.current

    // rememberUpdatedState lets the DisposableEffect below, keyed only on lifecycleOwner, call the
    // current view model's functions without restarting when the view model reference changes.
    val startDataObservation by rememberUpdatedState(viewModel::startDataObservation)
    val stopDataObservation by rememberUpdatedState(viewModel::stopDataObservation)

    // Boolean to notify the ui to ignore the next immersive ui state change.
    var ignoreFragranceStateChangeAfterBackground by
        remember { mutableStateOf(false) }

    // Looked up once per composition with no key, so a later change of viewModel.diffuserId does
    // not fetch a different store.
    val diffusionModeViewModel =
        remember {
            DiffusionModeViewModelStore.get(viewModel.diffuserId)
        }
    val autoAlternateFragrancesDynamicState by diffusionModeViewModel
        .autoAlternateFragrancesDynamicState
        .collectAsStateWithLifecycle()

    val screenEnvironment = LocalScreenEnvironment.current

    // Saveable so it survives recreation and the sheetType argument opens its sheet only on the
    // very first launch, not again after returning from another screen.
    var isInitialLaunch by rememberSaveable { mutableStateOf(true) }

    // The sheetType argument only seeds this value; later changes to the argument are ignored.
    var currentBottomSheetType by remember { mutableStateOf(sheetType) }

    // Used both for the sheet's tween and for how long the hide waits before clearing state, so
    // the two stay in step.
    val bottomSheetAnimationDurationMs = 550
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        true,
        tween(bottomSheetAnimationDurationMs)
    )

    // Hides the sheet and, once the animation had time to finish, clears the sheet related state
    val hideBottomSheetWaitingForAnimation: suspend (Long) -> Unit = remember(bottomSheetState, viewModel) {
        { animationDuration ->
            bottomSheetState.hide()
            // Waits for the hide animation so the sheet content does not vanish while it is still
            // sliding out.
            delay(animationDuration)
            // If the sheet was shown again during the wait, the new sheet's type and the prompt
            // and timer state are kept.
            if (!bottomSheetState.isVisible) {
                currentBottomSheetType = null
                viewModel.resetDiffuserControlConfirmPrompt()
                viewModel.resetTimerRequestState()
            }
        }
    }

    val hideBottomSheet: () -> Unit = {
        launchScope.launch { hideBottomSheetWaitingForAnimation(bottomSheetAnimationDurationMs.toLong()) }
    }

    val showBottomSheet: (FragranceControlSheetType) -> Unit = { type ->
        currentBottomSheetType = type
        launchScope.launch { bottomSheetState.show() }
    }

    val showBottomSheetAfterHide: (FragranceControlSheetType) -> Unit = { type ->
        launchScope.launch {
            // Waits for the full hide before switching type, so the new content never swaps into a
            // closing sheet.
            hideBottomSheetWaitingForAnimation(550L)
            showBottomSheet(type)
        }
    }

    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 2000L)

    // Back closes the innermost layer first: zoom overlay, then the sheet, and only then leaves
    // the screen.
    val onBackPressed: () -> Unit = {
        if (zoomOverlayState.isActive) {
            zoomOverlayState.close()
        } else if (bottomSheetState.isVisible) {
            hideBottomSheet()
        } else {
            // Leaving the screen goes through the 2000 ms debouncer.
            clickDebouncer.click(onBackClick)
        }
    }

    SystemBackHandler { onBackPressed() }

    val actionHandler: DiffuserControlActionHandler = diffuserControlActionHandler { action ->
        handleDiffuserControlAction(
            action = action,
            onBackPressed = onBackPressed,
            openDiffuserSettings = openDiffuserSettings,
            onOpenSchedules = onOpenSchedules,
            selectedBayType = selectedBayType,
            autoAlternateFragrancesDynamicState = autoAlternateFragrancesDynamicState,
            viewModel = viewModel,
            diffuserId = diffuserId,
            diffuserModel = diffuserModel,
            showBottomSheet = showBottomSheet,
            uiState = uiState,
            onOpenSwapFragrance = onOpenSwapFragrance,
            openUnknownFragrance = openUnknownFragrance,
            context = context,
            showBottomSheetAfterHide = showBottomSheetAfterHide,
        )
    }

    // Runs again whenever the host lifecycle owner changes; data observation is active only while
    // this effect is live.
    DisposableEffect(lifecycleOwner) {
        if (isInitialLaunch) {
            isInitialLaunch = false
            currentBottomSheetType?.let(showBottomSheet)
        }
        startDataObservation()
        dynamicExperimentViewModel.refreshExperiments()
        onDispose {
            // The first uiState change after coming back is skipped, so a sheet still open is not
            // hidden by state reloaded after the background.
            ignoreFragranceStateChangeAfterBackground = true
            stopDataObservation()
        }
    }

    LaunchedEffect(timerRequestState) {
        // A started timer closes the sheet only when the SheetDismissed sheet is the one showing.
        if (timerRequestState is TimerRequestState.Started && bottomSheetState.isVisible && currentBottomSheetType == FragranceControlSheetType.SheetDismissed) {
            hideBottomSheet()
        } else if (timerRequestState is TimerRequestState.Conflict) {
            // When the sheet is already open, only its content is swapped to the conflict sheet
            // instead of showing it again.
            if (bottomSheetState.isVisible) currentBottomSheetType = FragranceControlSheetType.ConflictSheet
            else showBottomSheet(FragranceControlSheetType.ConflictSheet)
        }
    }
    LaunchedEffect(visibleDiffuserControlPromptType) {
        // A null prompt does nothing here; hiding is left to the sheet's own dismiss paths.
        if (visibleDiffuserControlPromptType != null) {
            showBottomSheet(FragranceControlSheetType.DefaultAndScheduleControllerConflict)
        }
    }
    /**
     * Hides the product sheet when the selected bay has no fragrance anymore.
     */
    LaunchedEffect(uiState) {
        if (ignoreFragranceStateChangeAfterBackground) {
            ignoreFragranceStateChangeAfterBackground = false
            return@LaunchedEffect
        }
        // A bay with no slot entry is treated the same as an empty bay.
        val state = uiState.uiBaySlots[selectedBayType]
        if (bottomSheetState.isVisible
            && currentBottomSheetType is FragranceControlSheetType.ProductSheetType
            && (state == null || (state.isEmpty))) {
            hideBottomSheet()
        }
    }

    HapticFeedbackEventHandler(viewModel)

    var isSheetGestureBlocked by remember { mutableStateOf(false) }

    // With no sheet type, gestures are disabled.
    val sheetGesturesEnabled = currentBottomSheetType?.gesturesEnabled ?: false
    // A gesture block set by the sheet content overrides every sheet type below.
    val isSheetSwipeEnabled = !isSheetGestureBlocked && (sheetGesturesEnabled
        || currentBottomSheetType is FragranceControlSheetType.ProductSheetType
        || currentBottomSheetType == FragranceControlSheetType.DiffuserInfo
        || currentBottomSheetType is FragranceControlSheetType.FragranceDetails
        || currentBottomSheetType is FragranceControlSheetType.BayOptions
        || currentBottomSheetType is FragranceControlSheetType.ScheduleDetails
        || currentBottomSheetType is FragranceControlSheetType.IntensitySettings)
    val isFullScreenSheet = currentBottomSheetType is FragranceControlSheetType.ProductSheetType
        || currentBottomSheetType == FragranceControlSheetType.DiffuserInfo
        || currentBottomSheetType is FragranceControlSheetType.FragranceDetails
        || currentBottomSheetType is FragranceControlSheetType.BayOptions
        || currentBottomSheetType is FragranceControlSheetType.NewFragranceDetected
        || currentBottomSheetType is FragranceControlSheetType.FragranceSwap
        || currentBottomSheetType == FragranceControlSheetType.DiffuserSettingsInfo

    var bottomAppBanner by remember { mutableStateOf<ImmersiveControlAppInfoBanner?>(null) }
    // The banner is rebuilt only when one of these keys changes, not on every uiState emission.
    LaunchedEffect(
        selectedBayType,
        uiState.uiBaySlots[selectedBayType]?.fragranceId,
        uiStateBannerKey(uiState),
        uiState.deviceStatus,
        observationConnectionState
    ) {
        bottomAppBanner = ImmersiveControlAppInfoBanner.from(uiState, observationConnectionState)
    }

    var isDialogVisible by remember { mutableStateOf(false) }
    var pendingSheetType by remember { mutableStateOf<FragranceControlSheetType?>(null) }

    val onOpenDiffuserInfo: () -> Unit = { showBottomSheetAfterHide(FragranceControlSheetType.DiffuserInfo) }

    PuraTheme {
        HomeDiffuserControlScreenContent(
            sheetGesturesEnabled = sheetGesturesEnabled,
            bottomSheetState = bottomSheetState,
            viewModel = viewModel,
            zoomOverlayState = zoomOverlayState,
            hideBottomSheet = hideBottomSheet,
            showBottomSheet = showBottomSheet,
            isSheetSwipeEnabled = isSheetSwipeEnabled,
            isFullScreenSheet = isFullScreenSheet,
            isSheetGestureBlocked = isSheetGestureBlocked,
            onSheetGestureBlockedChange = { isSheetGestureBlocked = it },
            timerRequestState = timerRequestState,
            screenEnvironment = screenEnvironment,
            lifecycleOwner = lifecycleOwner,
            onOpenAwayModeSettings = onOpenAwayModeSettings,
            showBottomSheetAfterHide = showBottomSheetAfterHide,
            sheetType = currentBottomSheetType,
            autoAlternateFragrancesDynamicState = autoAlternateFragrancesDynamicState,
            selectedBayType = selectedBayType,
            uiState = uiState,
            pendingSheetType = pendingSheetType,
            onPendingSheetTypeChange = { pendingSheetType = it },
            onOpenDiffuserInfo = onOpenDiffuserInfo,
            handler = actionHandler,
            isDialogVisible = isDialogVisible,
            onDialogVisibleChange = { isDialogVisible = it },
            openUnknownFragrance = openUnknownFragrance,
            promptType = visibleDiffuserControlPromptType,
            diffuserModel = diffuserModel,
            bottomAppBanner = bottomAppBanner,
            detectedNewFragranceData = detectedNewFragranceData,
        )
    }
}
