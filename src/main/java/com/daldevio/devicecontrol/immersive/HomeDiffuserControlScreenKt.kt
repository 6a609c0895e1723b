/*
 * Builds the home diffuser control screen. It collects the view model's flows and keeps one modal
 * bottom sheet, whose current content is chosen by currentBottomSheetType, and it routes user
 * actions through handleDiffuserControlAction. Showing a sheet sets its type and then animates it
 * in. Hiding animates it out, waits for the animation to end, and only then clears the type and
 * resets the prompt and timer request state in the view model. A DisposableEffect tied to the host
 * lifecycle starts data observation on ON_START and stops it on ON_STOP and on dispose, while
 * LaunchedEffects open, swap or close sheets as timer, prompt and immersive state change.
 * HomeDiffuserControlScreenContent draws everything under the sheet, with the runtime key dialog
 * on top.
 */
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
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalHostLifecycleOwner
import androidx.activity.compose.BackHandler as SystemBackHandler
import unnamed.uiStateBannerKey
import unnamed.handleDiffuserControlAction
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialogImmersive
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.baseui.utility.InfoMessageBottomSheet
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ScentNotesBottomSheet
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesInfoSheet
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import unnamed.AlwaysOnAwayModeConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.FragranceFAQBottomSheet
import unnamed.FragranceUsageBottomSheet
import unnamed.StartAlwaysOnScheduleStopConflictSheet
import unnamed.StopScheduleConflictSheet
import unnamed.TimerAwayModeConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.TimerConflictType
import unnamed.TimerFutureScheduleConflictBottomSheet
import unnamed.TimerRunningScheduleConflictBottomSheet
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeBottomSheet
import unnamed.TimerBottomSheet
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import org.koin.compose.viewmodel.koinViewModel
import unnamed.BayFragrance
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlScreenUiState.FragranceControlUiData as DiffuserControlState
import com.daldevio.base.utility.isHomeModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.daldevio.base.utility.format
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.devicecontrol.cart.CartBottomSheet
import com.daldevio.devicecontrol.orderhistory.OrderHistoryScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shipnow.ShipNowScreen
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeConfirmFragrancesScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import org.koin.compose.currentKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.viewmodel.defaultExtras
import org.koin.viewmodel.resolveViewModel
import androidx.activity.compose.BackHandler as BackPressHandler
import com.daldevio.base.utility.isCar
import unnamed.DiffuserTypeResolver
import java.time.LocalDateTime
import android.content.Context
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ReplaceFragranceButtonTapped
import com.daldevio.base.utility.shareFragrance
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import kotlinx.coroutines.CoroutineScope
import unnamed.ImmersiveUiState
import unnamed.ProductDetail
import unnamed.PurchaseSelection
import com.daldevio.android.main.NewSmartVialHandler
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.components.ZoomOverlay
import com.daldevio.devicecontrol.diffusercontrol.recomposeSheetContent
import com.daldevio.devicecontrol.immersive.actions.SwapFragranceAction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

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
    // Only passed on to handleDiffuserControlAction, which may need it for actions that use
    // Android resources or intents.
    val context = LocalContext.current
    // Used together with uiState to resolve which bottom app banner is shown.
    val observationConnectionState by viewModel.observationConnectionState.collectAsStateWithLifecycle()
    // Keys the banner effect and the scent notes check, and tells the action handler which bay an
    // action targets.
    val selectedBayType by viewModel.selectedBayType
        .collectAsStateWithLifecycle()
    // Each new value re-runs the LaunchedEffect that closes the timer sheet or opens the conflict
    // sheet.
    val timerRequestState by viewModel.timerRequestState.collectAsStateWithLifecycle()
    // A non-null value opens the default/schedule controller conflict sheet.
    val visibleDiffuserControlPromptType by viewModel.visibleDiffuserControlPromptType.collectAsStateWithLifecycle()
    // Handed to NewSmartVialHandler, which shows the prompt for a newly detected vial.
    val detectedNewFragranceData by viewModel.detectedNewFragranceData.collectAsStateWithLifecycle()

    // ======== UI STATE ==========
    val zoomOverlayState = rememberZoomOverlayState()

    // Scope bound to this composition, so sheet animations and hide waits launched in it are
    // cancelled when the screen leaves composition.
    val launchScope = rememberCoroutineScope()

    // Key of the DisposableEffect below, so observation is rebound if the host owner changes.
    val lifecycleOwner = LocalHostLifecycleOwner.current

    // The lifecycle observer is created once per lifecycle owner; wrapping these references keeps
    // it calling the current view model's functions without restarting the effect.
    val startDataObservation by rememberUpdatedState(viewModel::startDataObservation)
    val stopDataObservation by rememberUpdatedState(viewModel::stopDataObservation)

    // Boolean to notify the ui to ignore the next immersive ui state change.
    var ignoreFragranceStateChangeAfterBackground by
        remember { mutableStateOf(false) }

    // One diffusion mode view model per diffuser, keyed by its id.
    val diffusionModeViewModel =
        koinViewModel<DiffusionModeViewModel>(key = viewModel.diffuserId)
    // Forwarded to both the action handler and the content so both see the same auto-alternate
    // state.
    val autoAlternateFragrancesDynamicState by diffusionModeViewModel
        .autoAlternateFragrancesDynamicState
        .collectAsStateWithLifecycle()

    // Analytics app flow handed to the sheet content for its screen logging.
    val screenEnvironment = viewModel.initialSourceAnalyticsAppFlow

    // Saveable, so after a configuration change the screen does not reopen the sheet passed in as
    // sheetType.
    var isInitialLaunch by rememberSaveable { mutableStateOf(true) }

    // Seeded from sheetType on first composition only; later changes to the parameter are ignored.
    // Null means no sheet content is chosen.
    var currentBottomSheetType by remember { mutableStateOf(sheetType) }

    // Shared by the sheet's tween and the wait in hideBottomSheetWaitingForAnimation, so cleanup
    // starts only after the slide-out has had time to finish.
    val bottomSheetAnimationDurationMs = 550
    // Starts Hidden and animates showing and hiding with a 550 ms tween.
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
            // Waiting the full duration keeps the sheet content composed while it slides out,
            // instead of switching to empty content mid-animation.
            delay(animationDuration)
            // A show can happen during the wait. For example, hide at 0 ms and show Timer at 200
            // ms; at 550 ms the sheet is visible again, so Timer is kept and nothing is reset.
            if (!bottomSheetState.isVisible()) {
                // Clearing the type here, rather than in hide(), is what empties the sheet content
                // after the slide-out.
                currentBottomSheetType = null
                viewModel.resetDiffuserControlConfirmPrompt()
                viewModel.resetTimerRequestState()
            }
        }
    }

    // Fire-and-forget: callers do not wait for the animation or cleanup.
    val hideBottomSheet: () -> Unit = {
        launchScope.launch { hideBottomSheetWaitingForAnimation(bottomSheetAnimationDurationMs.toLong()) }
    }

    // The type is set before show() so the new content is composed before the sheet starts sliding
    // in.
    val showBottomSheet: (FragranceControlSheetType) -> Unit = { type ->
        currentBottomSheetType = type
        launchScope.launch { bottomSheetState.show() }
    }

    // Runs hide, wait and cleanup to completion first, so the cleanup cannot wipe the type that
    // showBottomSheet sets next. The 550 ms wait equals the animation duration.
    val showBottomSheetAfterHide: (FragranceControlSheetType) -> Unit = { type ->
        launchScope.launch {
            hideBottomSheetWaitingForAnimation(550L)
            showBottomSheet(type)
        }
    }

    // Back presses that reach onBackClick go through this debouncer with a 2000 ms window.
    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 2000L)

    // Back closes the innermost layer first: an expanded zoom overlay, then a visible sheet, and
    // only then the screen itself.
    val onBackPressed: () -> Unit = {
        if (zoomOverlayState.isExpanded) {
            zoomOverlayState.collapse()
        } else if (bottomSheetState.isVisible()) {
            hideBottomSheet()
        } else {
            clickDebouncer.debounce(onBackClick)
        }
    }

    // The system back gesture follows the same priority as the on-screen back action.
    SystemBackHandler { onBackPressed() }

    // Rebuilt on each recomposition, so the handler always captures the current selected bay, ui
    // state and auto-alternate state.
    val actionHandler = DiffuserControlActionHandler { action ->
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
            diffusionModeViewModel = diffusionModeViewModel,
        )
    }

    // Runs again whenever the host lifecycle owner changes; data observation is active only while
    // this effect is live and the host is started.
    DisposableEffect(lifecycleOwner) {
        // The effect re-runs when the lifecycle owner changes, but the saveable flag makes the
        // initial sheet open only once.
        if (isInitialLaunch) {
            isInitialLaunch = false
            currentBottomSheetType?.let(showBottomSheet)
        }
        // A lifecycle replays events up to its current state to a newly added observer, so if the
        // host is already started, observation begins right away.
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> startDataObservation()
                Lifecycle.Event.ON_STOP -> {
                    // Set before stopping, so the first immersive state change after returning to
                    // the foreground does not close the scent notes sheet.
                    ignoreFragranceStateChangeAfterBackground = true
                    stopDataObservation()
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        // Dispatched each time the effect starts, which is once per lifecycle owner.
        dynamicExperimentViewModel.dispatcherViewAction(DynamicExperimentViewAction.StartObservations)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            // Also stops observation when the screen leaves composition while the host is still
            // started, since no ON_STOP arrives then.
            stopDataObservation()
        }
    }

    // When a conflict arrives while a sheet is already up, only the content is swapped, with no
    // extra animation; otherwise the conflict sheet is opened.
    LaunchedEffect(timerRequestState) {
        // A started timer closes the sheet only when the timer sheet is the one showing.
        if (timerRequestState is TimerRequestState.Started && bottomSheetState.isVisible() && currentBottomSheetType == FragranceControlSheetType.Timer) {
            hideBottomSheet()
        } else if (timerRequestState is TimerRequestState.Conflict) {
            if (bottomSheetState.isVisible()) currentBottomSheetType = FragranceControlSheetType.StartTimerConflict
            else showBottomSheet(FragranceControlSheetType.StartTimerConflict)
        }
    }
    // Only opens the sheet; nothing here hides it when the prompt type returns to null.
    LaunchedEffect(visibleDiffuserControlPromptType) {
        if (visibleDiffuserControlPromptType != null) {
            showBottomSheet(FragranceControlSheetType.DefaultAndScheduleControllerConflict)
        }
    }
    /**
     * Hides the scent notes sheet when the selected bay has no fragrance anymore.
     */
    LaunchedEffect(uiState) {
        // The flag is consumed by the first state change after backgrounding, so exactly one
        // emission skips the check.
        if (ignoreFragranceStateChangeAfterBackground) {
            ignoreFragranceStateChangeAfterBackground = false
            return@LaunchedEffect
        }
        // A bay missing from bayStates is treated the same as a bay with no fragrance set.
        val state = uiState.bayStates[selectedBayType]
        if (bottomSheetState.isVisible()
            && currentBottomSheetType == FragranceControlSheetType.ScentNotes
            && (state == null || (!state.isFragranceSet))) {
            hideBottomSheet()
        }
    }

    // Subscribes this composition to the view model's haptic feedback events.
    HapticFeedbackEventHandler(viewModel)

    // Starts false; only the onSheetGestureBlockedChange callback passed to the content writes it.
    var isSheetGestureBlocked by remember { mutableStateOf(false) }

    // With no sheet chosen, gestures are off.
    val sheetGesturesEnabled = currentBottomSheetType?.gesturesEnabled ?: false
    // A gesture block set by the sheet content overrides every sheet type below (the sheets are
    // the standard screen's, so are these lists).
    val isSheetSwipeEnabled = !isSheetGestureBlocked && (sheetGesturesEnabled
        || currentBottomSheetType == FragranceControlSheetType.ScentNotes
        || currentBottomSheetType == FragranceControlSheetType.BayConfigSelection
        || currentBottomSheetType is FragranceControlSheetType.FragranceRuntime
        || currentBottomSheetType is FragranceControlSheetType.ProductDetail
        || currentBottomSheetType is FragranceControlSheetType.UpcomingOrderFragranceDetail)
    // A FragranceRuntime sheet is both swipeable and full screen. Unsubscribe is full screen but
    // swipeable only if its gesturesEnabled is true.
    val isFullScreenSheet = currentBottomSheetType == FragranceControlSheetType.ScentNotes
        || currentBottomSheetType == FragranceControlSheetType.BayConfigSelection
        || currentBottomSheetType is FragranceControlSheetType.FragranceRuntime
        || currentBottomSheetType is FragranceControlSheetType.ProductDetail
        || currentBottomSheetType is FragranceControlSheetType.Unsubscribe
        || currentBottomSheetType == FragranceControlSheetType.OrderHistory
        || currentBottomSheetType == FragranceControlSheetType.UnsubscribeSuccess

    // Null means no banner; the content also uses its presence to decide whether to show bottom
    // navigation.
    var bottomAppBanner by remember { mutableStateOf<ImmersiveControlAppInfoBanner?>(null) }
    // Keyed on selected fields rather than all of uiState, so the banner is resolved again only
    // when the bay, its fragrance, the banner key, the status or the connection changes.
    LaunchedEffect(
        selectedBayType,
        uiState.bayStates[selectedBayType]?.fragranceId,
        uiStateBannerKey(uiState),
        uiState.status,
        observationConnectionState
    ) {
        // Recomputed from scratch on each run, so a banner whose conditions no longer hold turns
        // back into null.
        bottomAppBanner = ImmersiveControlAppInfoBanner.resolve(uiState, observationConnectionState)
    }

    // Dialog visibility is held here and toggled only through onDialogVisibleChange from the
    // content.
    var isDialogVisible by remember { mutableStateOf(false) }
    var pendingSheetType by remember { mutableStateOf<FragranceControlSheetType?>(null) }

    // Diffuser info opens the same destination as diffuser settings.
    val onOpenDiffuserInfo: () -> Unit = openDiffuserSettings

    // The theme wraps the whole screen, so the sheets, banners and dialog share one set of styles.
    PuraTheme {
        // All state goes down as plain values plus setter callbacks; the content owns none of this
        // screen-level state.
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

/**
 * Lays out the home diffuser control screen as a modal bottom sheet over the controls, with the
 * banners, the new smart vial prompt and the runtime key dialog drawn on top. The sheets are the
 * standard control screen's (its sheet host reads its inputs as State).
 */
@Composable
private fun HomeDiffuserControlScreenContent(
    sheetGesturesEnabled: Boolean,
    bottomSheetState: ModalBottomSheetStateWrapper,
    viewModel: FragranceControlViewModel,
    zoomOverlayState: ZoomOverlayState,
    hideBottomSheet: () -> Unit,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    isSheetSwipeEnabled: Boolean,
    isFullScreenSheet: Boolean,
    isSheetGestureBlocked: Boolean,
    onSheetGestureBlockedChange: (Boolean) -> Unit,
    timerRequestState: TimerRequestState,
    screenEnvironment: AnalyticsAppFlow,
    lifecycleOwner: LifecycleOwner,
    onOpenAwayModeSettings: (String, DiffuserModel) -> Unit,
    showBottomSheetAfterHide: (FragranceControlSheetType) -> Unit,
    sheetType: FragranceControlSheetType?,
    autoAlternateFragrancesDynamicState: AutoAlternateFragrances,
    selectedBayType: DiffuserBayType,
    uiState: ImmersiveUiState,
    pendingSheetType: FragranceControlSheetType?,
    onPendingSheetTypeChange: (FragranceControlSheetType?) -> Unit,
    onOpenDiffuserInfo: () -> Unit,
    handler: DiffuserControlActionHandler,
    isDialogVisible: Boolean,
    onDialogVisibleChange: (Boolean) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    promptType: FragranceControlPromptType?,
    diffuserModel: DiffuserModel,
    bottomAppBanner: ImmersiveControlAppInfoBanner?,
    detectedNewFragranceData: DetectedSmartVialData?,
) {
    // Wrapping parameters as State lets the sheet host read the latest value through .value, even
    // from lambdas created earlier.
    val sheetTypeState = rememberUpdatedState(sheetType)
    val timerRequestStateHolder = rememberUpdatedState(timerRequestState)
    val autoAlternateState = rememberUpdatedState(autoAlternateFragrancesDynamicState)
    val selectedBayState = rememberUpdatedState(selectedBayType)
    // Collected here because, in this screen, only the sheet content reads the base diffuser state
    // and the fragrance map.
    val baseUiState = viewModel.baseDiffuserUiState.collectAsStateWithLifecycle()
    val fragranceMap = viewModel.fragranceMapState.collectAsStateWithLifecycle()
    val promptTypeState = rememberUpdatedState(promptType)
    // A remembered MutableState overwritten on every recomposition, so the banners read the latest
    // banner through .value.
    val bannerState = remember { mutableStateOf(bottomAppBanner) }
    bannerState.value = bottomAppBanner
    // FAQ id shared with the sheet content; starts null.
    val faqIdState = remember { mutableStateOf<String?>(null) }
    // The sheets ask for the runtime key dialog through this flag; the dialog itself is the caller's.
    val runtimeKeyDialogRequest = remember { mutableStateOf(false) }
    // The sheets set the flag to true. This effect resets it and opens the dialog, so a later
    // request flips it back to true and runs the effect again.
    LaunchedEffect(runtimeKeyDialogRequest.value) {
        if (runtimeKeyDialogRequest.value) {
            runtimeKeyDialogRequest.value = false
            onDialogVisibleChange(true)
        }
    }
    // Shared with the sheet content for the order history sheet's bottom navigation; starts false.
    val orderHistoryBottomNavState = remember { mutableStateOf(false) }
    ModalBottomSheetLayout(
        sheetContent = {
            recomposeSheetContent(
                timerRequestStateHolder, viewModel, screenEnvironment, lifecycleOwner, hideBottomSheet,
                onOpenAwayModeSettings, showBottomSheetAfterHide, sheetTypeState, autoAlternateState, selectedBayState,
                baseUiState, faqIdState, { onDialogVisibleChange(true) },
                { handler.handleAction(SwapFragranceAction.SwapFragranceTap) }, fragranceMap,
                runtimeKeyDialogRequest, showBottomSheet, { openUnknownFragrance(it) }, promptTypeState, orderHistoryBottomNavState
            )
        },
        sheetState = bottomSheetState,
        sheetGesturesEnabled = isSheetSwipeEnabled,
        onDismiss = hideBottomSheet,
    ) {
        // Children draw in order: controls, then banners, then the vial prompt, with the zoom
        // overlay last on top.
        Box(modifier = Modifier.fillMaxSize()) {
            // Bottom navigation is shown only while a bottom app banner exists.
            DiffuserControlContent(
                uiState = uiState,
                actionHandler = handler,
                selectedBay = selectedBayType,
                autoAlternateFragrancesDynamicState = autoAlternateFragrancesDynamicState,
                showBottomNavigation = bottomAppBanner != null,
                zoomOverlayState = zoomOverlayState,
                logEvent = viewModel::logEvent,
            )
            // A null bay type or sheet type from a banner is ignored.
            HomeDiffuserControlBanners(viewModel, { it?.let(openUnknownFragrance) }, selectedBayState, { it?.let(showBottomSheet) }, bannerState)
            // A scan request without a bay type is ignored; dismissals are reported to the view
            // model.
            NewSmartVialHandler(detectedNewFragranceData, onScanUnknownFragranceClick = { _, bayType ->
                bayType?.let(openUnknownFragrance)
            }, onDismissed = {
                viewModel.onDetectedSmartVialDismissed()
            }, viewModel::logEvent)
            // Drawn last so an expanded zoom covers the controls, banners and vial prompt.
            ZoomOverlay(zoomOverlayState)
        }
    }
    // Placed outside ModalBottomSheetLayout so the dialog appears above the sheet as well as the
    // controls.
    if (isDialogVisible) {
        FragranceRuntimeKeyDialogImmersive(DiffuserType.HOME, diffuserModel) { onDialogVisibleChange(false) }
    }
}
