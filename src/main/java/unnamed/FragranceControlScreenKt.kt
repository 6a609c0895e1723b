/*
 * Builds a diffuser's fragrance control screen from a view model's state flows. It ties data
 * observation to the host lifecycle and keeps one bottom action sheet whose content is chosen by a
 * sheetType value. FragranceControlScreen owns the sheet, dialog and back handling, and passes
 * state and callbacks to the sheet content and the main content. FragranceControlContent lays out
 * a blurred background pager, a top bar, a fragrance carousel, and schedule and bay controls,
 * deriving each control's state from the selected bay's BayFragranceInfo. Sheets open by setting
 * sheetType and then showing. They close by hiding, then clearing the timer request and controller
 * conflict, then resetting sheetType.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import coil.ImageLoader
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.FeatureFlags
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil.CoilImage
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.haze
import dev.chrisbanes.haze.hazeChild
import kotlinx.coroutines.launch

/**
 * Entry composable for the screen; it turns view model state into UI and routes every sheet,
 * dialog and navigation callback through local state and the lambdas passed in.
 */
@Composable
fun FragranceControlScreen(
    onBackClick: () -> Unit,
    onOpenSchedules: (DiffuserBayType) -> Unit,
    onOpenSwapFragrance: (DiffuserBayType, ModalDiffuser?, String?) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    openDiffuserSettings: () -> Unit,
    onDiffuserSetupIncomplete: () -> Unit,
    onOpenAwayModeSettings: (DiffuserBayType, Boolean) -> Unit,
    viewModel: FragranceControlViewModel,
) {
    val baseUiState by viewModel.baseUiState.collectAsStateWithLifecycle()
    val connectionState by viewModel.connectionState.collectAsStateWithLifecycle()
    val fragranceMap by viewModel.fragranceMap.collectAsStateWithLifecycle()
    val selectedBay by viewModel.selectedBay.collectAsStateWithLifecycle()
    val controllerConflict by viewModel.controllerConflict.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the DisposableEffect, which is keyed only on lifecycleOwner, call
    // the current view model's functions without registering a new observer each time viewModel
    // changes.
    val startObservation by rememberUpdatedState(viewModel::startDataObservation)
    val stopObservation by rememberUpdatedState(viewModel::stopDataObservation)

    // Observe the diffuser data only while the screen is started
    DisposableEffect(lifecycleOwner) {
        // Only ON_START and ON_STOP are acted on; every other event is ignored. Because
        // addObserver replays events up to the current state, a screen that is already started
        // gets ON_START at once.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                startObservation()
            }
            if (event == Lifecycle.Event.ON_STOP) {
                stopObservation()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // The observer is removed here, and observation is stopped if no ON_STOP has arrived yet.
            lifecycleOwner.lifecycle.removeObserver(observer)
            // If the composable leaves while the owner is still STARTED or RESUMED, the removed
            // observer never sees ON_STOP, so observation is stopped here. If the owner has
            // already stopped, ON_STOP already called stopObservation, and the check avoids a
            // second call.
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                stopObservation()
            }
        }
    }

    // Reads selectedBay, baseUiState and fragranceMap when clicked. An unfinished setup diverts to
    // onDiffuserSetupIncomplete. Otherwise a sku is passed only for an inserted cartridge: with no
    // map entry, or isInserted false, the swap flow gets null.
    val onSwapFragranceClick: () -> Unit = {
        if (viewModel.isDiffuserSetupIncomplete()) {
            onDiffuserSetupIncomplete()
        } else {
            val bay = selectedBay
            val modalDiffuser = baseUiState.modalDiffuser
            val bayInfo = fragranceMap[selectedBay]
            val sku = if (bayInfo?.cartridge?.isInserted == true) {
                fragranceMap[selectedBay]?.cartridge?.sku
            } else {
                null
            }
            onOpenSwapFragrance(bay, modalDiffuser, sku)
        }
    }

    // Set from the sheet content's callback and cleared by the dialog's dismiss lambda.
    var showFragranceDialog by remember { mutableStateOf(false) }
    ViewModelEventsEffect(viewModel)
    val bottomContentPadding = AppTheme.dimens.bottomContentPadding
    val bottomBarHeight = AppBars.sizes.bottomBarHeight()
    // Kept null until the effect below first runs, so the padding starts from
    // bottomContentPadding.
    var scheduleChangeState by remember { mutableStateOf<ScheduleChangeState?>(null) }
    LaunchedEffect(
        selectedBay,
        baseUiState.isOnline,
        baseUiState.schedules,
        fragranceMap,
        connectionState,
    ) {
        // Recomputed only when one of the five keys changes. Other baseUiState fields still reach
        // create, but changing them alone does not rerun it.
        scheduleChangeState = ScheduleChangeState.create(baseUiState, fragranceMap[selectedBay], connectionState)
    }
    // Leaves room for the bottom bar while a schedule change is pending
    val bottomBarPadding by animateDpAsState(
        targetValue = if (scheduleChangeState != null) {
            // A non-null state reserves the bar height plus extra space, and a null state uses the
            // normal bottom padding. animateDpAsState eases between the two values.
            bottomBarHeight + AppTheme.dimens.bottomBarExtraPadding
        } else {
            bottomContentPadding
        },
        label = "bottomBarContentPaddingAnimation",
    )
    var sheetType by remember { mutableStateOf<ControlDestination?>(null) }
    var bayStatusMessage by remember { mutableStateOf<String?>(null) }
    // The sheet starts from ScreenVisibility.Hidden and uses a 550 ms tween.
    val sheetState = rememberHideable(ScreenVisibility.Hidden, true, true, tween(550))

    // sheetType is reset only after hide() returns, so the sheet keeps its content while it
    // closes. The timer request and controller conflict are cleared at the same point, so the
    // effects below do not reopen the sheet.
    val dismissSheet: () -> Unit = {
        scope.launch {
            sheetState.hide()
            viewModel.clearTimerRequest()
            viewModel.clearControllerConflict()
            sheetType = null
        }
    }
    // The type is set before show() so the sheet has content as soon as it appears.
    val openSheet: (ControlDestination) -> Unit = { type ->
        scope.launch {
            sheetType = type
            sheetState.show()
        }
    }
    // dismissSheet and openSheet each launch their own coroutine in scope and return at once, so
    // this lifecycleScope coroutine finishes right after starting both.
    val switchToOfflineTroubleshoot = {
        lifecycleOwner.lifecycleScope.launch {
            dismissSheet()
            openSheet(ControlDestination.DIFFUSER_OFFLINE_TROUBLESHOOT)
        }
    }
    // Back presses that leave the screen go through this throttle with a 2000 ms interval.
    val backPressThrottle = rememberClickThrottle(intervalMillis = 2000L)
    // A visible sheet takes back first; only with no sheet showing does the press reach
    // onBackClick.
    val handleBack = {
        if (sheetState.isVisible) {
            dismissSheet()
        } else {
            backPressThrottle.throttle(onBackClick)
        }
    }
    // Registered without an enabled flag, so it intercepts every system back press while composed.
    BackHandler {
        handleBack()
    }

    val timerRequestState by viewModel.timerRequestState.collectAsStateWithLifecycle()
    // Success closes the sheet only when the timer sheet is the visible one. Conflict swaps the
    // content of an already visible sheet in place without hiding it, and otherwise opens the
    // conflict sheet.
    LaunchedEffect(timerRequestState) {
        if (timerRequestState is TimerRequestState.Success &&
            sheetState.isVisible &&
            sheetType == ControlDestination.TIMER
        ) {
            dismissSheet()
        } else if (timerRequestState is TimerRequestState.Conflict) {
            if (sheetState.isVisible) {
                sheetType = ControlDestination.START_TIMER_CONFLICT
            } else {
                openSheet(ControlDestination.START_TIMER_CONFLICT)
            }
        }
    }
    // Keyed on the conflict value, so each new non-null conflict opens the sheet. dismissSheet and
    // onDismissRequest clear it back to null through the view model.
    LaunchedEffect(controllerConflict) {
        if (controllerConflict != null) {
            openSheet(ControlDestination.DEFAULT_AND_SCHEDULE_CONTROLLER_CONFLICT)
        }
    }

    // Informational sheets cannot be dismissed by the user
    val isDismissible = sheetType != ControlDestination.SCENT_NOTES &&
        sheetType != ControlDestination.TIMER &&
        sheetType != ControlDestination.LEARN_MORE_ABOUT_FRAGRANCES &&
        sheetType != ControlDestination.DIFFUSER_OFFLINE_TROUBLESHOOT &&
        sheetType != null

    AppSurface {
        // isDismissible is false for the four informational types and also when sheetType is null.
        // The drag handle follows the same flag. onDismissRequest resets the same state as
        // dismissSheet but does not call hide itself.
        ActionSheetLayout(
            sheetContent = {
                FragranceControlSheetContent(
                    viewModel,
                    dismissSheet,
                    switchToOfflineTroubleshoot,
                    onSwapFragranceClick,
                    openSheet,
                    onOpenAwayModeSettings,
                    sheetType,
                    baseUiState,
                    selectedBay,
                    timerRequestState,
                    bayStatusMessage,
                    { bayStatusMessage = it },
                    fragranceMap,
                    { showFragranceDialog = true },
                    openUnknownFragrance,
                    lifecycleOwner,
                    controllerConflict,
                )
            },
            sheetState = sheetState,
            onDismissRequest = {
                viewModel.clearTimerRequest()
                viewModel.clearControllerConflict()
                sheetType = null
            },
            isDismissible = isDismissible,
            showDragHandle = isDismissible,
        ) {
            // Gets the animated bottomBarPadding, so the main content shifts smoothly when a
            // schedule change appears or clears.
            FragranceControlMainContent(
                viewModel,
                onBackClick,
                openDiffuserSettings,
                onOpenSchedules,
                openSheet,
                onSwapFragranceClick,
                baseUiState,
                fragranceMap,
                selectedBay,
                bottomBarPadding,
                scheduleChangeState,
                openUnknownFragrance,
            )
        }
        // The fill level falls back to 0 when the selected bay has no entry or no cartridge.
        if (showFragranceDialog) {
            FragranceInfoDialog(
                EntryPoint.HOME,
                { showFragranceDialog = false },
                fragranceMap[selectedBay]?.cartridge?.fillLevel ?: 0,
            )
        }
    }
}

/**
 * Draws the default background colour under the image pager and the darkening gradient. The
 * caller's modifier is appended after the base background and size, which lets the caller mark the
 * whole stack, for example as a blur source.
 */
@Composable
fun FragranceControlBackground(
    map: Map<DiffuserBayType, BayFragranceInfo>,
    type: DiffuserBayType,
    isOnline: Boolean,
    state: PagerState,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = Modifier
            .background(colorResource(R.color.default_diffuser_control_bg_color))
            .fillMaxSize()
            .then(modifier),
    ) {
        FragranceControlBackgroundImgPager(state, map, type, isOnline)
        FragranceControlBackgroundGradient()
    }
}

/**
 * Full-size overlay that darkens the edges. It fades from 40% black at the top to clear by 18% of
 * the height, stays clear until 40%, then ramps back to 40% black at the bottom.
 */
@Composable
fun FragranceControlBackgroundGradient(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = Modifier
            .background(
                Brush.verticalGradient(
                    0.0f to Color.Black.copy(alpha = 0.4f),
                    0.18f to Color.Transparent,
                    0.4f to Color.Transparent,
                    1.0f to Color.Black.copy(alpha = 0.4f),
                ),
            )
            .fillMaxSize()
            .then(modifier),
    )
}

/**
 * Page n shows the bay whose index is n + 1, so page 0 is bay 1. User scrolling is off, so only
 * state drives this pager. One page on each side stays composed beyond the visible one.
 */
@Composable
fun FragranceControlBackgroundImgPager(
    state: PagerState,
    map: Map<DiffuserBayType, BayFragranceInfo>,
    selectedBay: DiffuserBayType,
    isOnline: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    HorizontalPager(
        state = state,
        modifier = modifier,
        pageSize = PageSize.Fill,
        beyondViewportPageCount = 1,
        userScrollEnabled = false,
    ) { page ->
        val bayType = DiffuserBayType.fromBayIndex(page + 1)
        val bayInfo = map[bayType]
        // Offline, every page uses 0.4. Online, the selected bay and any bay whose cartridge is
        // reported not inserted use 0.75. An inserted, unselected bay stays at 0.4. A bay with no
        // map entry fails the isInserted == false test, so it gets 0.4 unless it is selected.
        val alpha = if (isOnline && (bayType == selectedBay || bayInfo?.cartridge?.isInserted == false)) {
            0.75f
        } else {
            0.4f
        }
        // Empty or unknown cartridges fall back to the placeholder background
        val image: Any? = remember(bayInfo) {
            val imageUrl = bayInfo?.cartridge?.imageUrl
            if (bayInfo?.cartridge?.isEmpty == true) {
                R.drawable.diffuser_control_empty_bg
            } else if (bayInfo?.cartridge?.sku.isNullOrEmpty()) {
                R.drawable.diffuser_control_empty_bg
            } else if (imageUrl == null || imageUrl.isBlank()) {
                null
            } else {
                imageUrl
            }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            if (image != null) {
                CoilImage(
                    imageModel = { image },
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(alpha),
                    imageLoader = { ImageLoader(context) },
                    imageOptions = ImageOptions(contentScale = ContentScale.FillBounds),
                )
            }
        }
    }
}

/**
 * Stateless layout for the main screen. It takes all data and callbacks from the caller, derives
 * button, intensity, timer and toggle states for the selected bay, and reports carousel page
 * changes through onPageChange.
 */
@Composable
fun FragranceControlContent(
    onBackClick: () -> Unit,
    baseUiState: BaseDiffuserState,
    fragranceMapState: Map<DiffuserBayType, BayFragranceInfo>,
    onOpenDiffuserControl: () -> Unit,
    onOpenSchedules: (DiffuserBayType) -> Unit,
    onOpenFragranceRuntime: () -> Unit,
    onSwapFragrance: () -> Unit,
    onOpenScentNotes: () -> Unit,
    onBayToggled: () -> Unit,
    onIntensityChanged: () -> Unit,
    onOpenTimerSheet: () -> Unit,
    selectedBay: DiffuserBayType,
    onPageChange: (Int) -> Unit,
    bottomPadding: Dp = AppTheme.dimens.bottomContentPadding,
) {
    val hazeState = remember { HazeState() }
    // Pages are zero-based while bay indices start at 1, and the result is clamped at 0. Bay index
    // 3 gives page 2, and index 0 gives page 0. The page count is the number of map entries.
    val initialPage = Math.max(selectedBay.bayIndex - 1, 0)
    val pagerState = rememberPagerState(initialPage = initialPage) { fragranceMapState.values.size }
    // The background uses its own pager state built from the carousel's state and the same
    // starting page.
    val backgroundPagerState = rememberBackgroundPagerState(pagerState, initialPage)
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The background highlights activeBay, not selectedBay. The haze modifier makes it the
        // blur source that the schedule and bay control panels sample through hazeChild.
        FragranceControlBackground(
            fragranceMapState,
            baseUiState.activeBay,
            baseUiState.isOnline,
            backgroundPagerState,
            Modifier.haze(hazeState),
        )
        val topPadding = AppTheme.dimens.screenPadding
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = bottomPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TopBar(
                Modifier.padding(top = topPadding),
                R.drawable.ic_settings_bold,
                onOpenDiffuserControl,
                onBackClick,
                baseUiState.diffuserName.value,
                contentColor = Color.White,
            )
            // Offline, the carousel is drawn at 0.75 alpha.
            FragranceCarousel(
                pagerState,
                fragranceMapState,
                onPageChange,
                onSwapFragrance,
                onOpenScentNotes,
                initialPage,
                Modifier
                    .weight(1.0f)
                    .alpha(if (!baseUiState.isOnline) 0.75f else 1.0f),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
            ) {
                val schedule = baseUiState.scheduleFor(selectedBay)
                val buttonsBackground = colorResource(R.color.black_alpha_25)
                val buttonsShape = RoundedCornerShape(AppTheme.dimens.cardCornerRadius)
                val blurRadius = dimensionResource(R.dimen.diffuser_control_btns_bg_blur_radius)
                val hazeStyle = HazeStyle(blurRadius = blurRadius)
                // With no schedule for the selected bay, ScheduleButton gets null. Otherwise the
                // next event is found from the device's local time, not the phone's.
                val scheduleSummary = if (schedule == null) {
                    null
                } else {
                    ScheduleSummary(
                        schedule,
                        schedule.nextEvent(baseUiState.deviceTime.localTime),
                        baseUiState.deviceTime.localTime,
                    )
                }
                ScheduleButton(
                    selectedBay,
                    scheduleSummary,
                    { onOpenSchedules(selectedBay) },
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dimens.screenPadding)
                        .clip(buttonsShape)
                        .hazeChild(hazeState, buttonsShape, hazeStyle),
                    buttonsBackground,
                )
                Spacer(Modifier.height(AppTheme.dimens.sectionSpacing))

                val bayInfo = fragranceMapState[selectedBay]
                // A bay with no entry shows a runtime of 0 and MEDIUM intensity.
                val runtime = bayInfo?.runtime ?: 0L
                val intensity = bayInfo?.intensity ?: FragranceIntensity.MEDIUM
                // A running timer is only shown on the bay it belongs to
                val timer = if (bayInfo?.hasActiveTimer == true && baseUiState.timerStatus is ActiveTimer) {
                    baseUiState.activeTimer
                } else {
                    null
                }
                // Even when the timer passes the check above, its controls are built only when the
                // timer's own bay is the selected one. On any other bay, timerControlState stays
                // null.
                val timerControlState = if (timer != null && timer.bay == selectedBay) {
                    TimerControlState(timer.startTime, timer.endTime, true, onOpenTimerSheet)
                } else {
                    null
                }
                // All three must hold. A bay with no entry or no inserted cartridge disables the
                // intensity, timer and toggle controls.
                val controlsEnabled = baseUiState.isDiffuserOn &&
                    baseUiState.isOnline &&
                    bayInfo?.cartridge?.isInserted == true
                val needsSwap = bayInfo?.cartridge?.isInserted != true
                val fillLevel = bayInfo?.cartridge?.fillLevel ?: 0
                val isDiffuserOn = baseUiState.isDiffuserOn
                // The swap prompt shows when nothing is inserted or the bay reports running low.
                // Example: an inserted cartridge with isRunningLow true shows swap, but a click
                // still opens the runtime view because needsSwap is false.
                val showSwap = needsSwap || bayInfo?.isRunningLow == true
                val onRuntimeClick = {
                    if (needsSwap) {
                        onSwapFragrance()
                    } else {
                        onOpenFragranceRuntime()
                    }
                }
                val timerButtonState = TimerButtonState(runtime, fillLevel, showSwap, isDiffuserOn, onRuntimeClick)
                val isBayOn = fragranceMapState[selectedBay]?.isOn ?: false
                val fueM3ChangesEnabled = FeatureFlags.Remote.isFueM3ChangesEnabled()
                val intensityState = IntensityState(
                    intensity,
                    controlsEnabled,
                    needsSwap,
                    isBayOn,
                    fueM3ChangesEnabled,
                    onIntensityChanged,
                )
                // With no running timer on this bay, a placeholder state with zero times is used,
                // enabled only when controlsEnabled is true. A running timer's state is always
                // enabled.
                val timerState = timerControlState ?: TimerControlState(0L, 0L, controlsEnabled, onOpenTimerSheet)
                // Marks whether the selected bay is the diffuser's active bay. The on state is
                // read separately from the bay's isOn.
                val isActiveBay = baseUiState.activeBay == selectedBay
                val isSelectedBayOn = fragranceMapState[selectedBay]?.isOn ?: false
                // The toggle callback drops the Boolean it receives and only calls onBayToggled.
                // Both panels share the same shape, blur style and translucent background.
                BayControls(
                    selectedBay,
                    timerButtonState,
                    intensityState,
                    timerState,
                    BayToggleState(isActiveBay, controlsEnabled, isSelectedBayOn) { _: Boolean ->
                        onBayToggled()
                    },
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dimens.screenPadding)
                        .clip(buttonsShape)
                        .hazeChild(hazeState, buttonsShape, hazeStyle),
                    buttonsBackground,
                )
            }
        }
    }
}
