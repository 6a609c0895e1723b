/*
 * Builds the fragrance control screen for a diffuser with fragrance bays. FragranceControlScreen
 * collects the view model's flows and owns the modal sheet state, the lifecycle observers, the
 * status banner and the bottom padding. It passes all of that to FragranceControlScreenContent,
 * which wraps FragranceControlContent (background image pager, top bar, fragrance pager, per-bay
 * controls) inside a modal bottom sheet layout. Sheets open and close only through the
 * showBottomSheet, hideBottomSheet and replaceBottomSheet closures. Hiding waits for the animation
 * before it clears the sheet type and resets the view model's prompt and timer request state. The
 * top-level helpers at the end wrap view-model calls, analytics logging and State reads and writes
 * for the sheet and banner callbacks.
 */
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
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.rememberJointPagerState
import com.daldevio.designsystem.utility.getStatusBarHeight
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.HazeState as BackgroundBrush
import com.daldevio.base.R
import unnamed.DiffuserBayFragrance
import org.koin.androidx.compose.koinViewModel
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.LocalHazeStyle as LocalHazeState
import dev.chrisbanes.haze.haze as brush
import com.daldevio.base.utility.shareFragrance
import com.daldevio.android.main.NewSmartVialHandler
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
import dev.chrisbanes.haze.hazeChild as b
import dev.chrisbanes.haze.HazeState as BackdropState
import unnamed.ControlScheduleButton
import unnamed.RuntimeButtonData
import unnamed.IntensityButtonData
import unnamed.ScheduleButtonState
import unnamed.StartStopButtonData
import unnamed.TimerButtonData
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
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.ScentNotes as FragranceDetails
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.FragranceRuntime
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.OrderHistory
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.ProductDetail
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.StartTimerConflict
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.Timer
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.Unsubscribe
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.UnsubscribeSuccess
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.UpcomingOrderFragranceDetail
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState.Conflict
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState.Started
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailScreen
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import com.daldevio.designsystem.components.CloseButton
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
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import androidx.lifecycle.LifecycleOwner
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialogImmersive
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeData
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.Glide
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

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
    // Keyed by the diffuser id, the same key FragranceControlScreen uses for its
    // DiffusionModeViewModel. Both calls therefore resolve to one instance from the current
    // ViewModelStoreOwner, and the diffusion mode changed by the banner toggle is the state the
    // screen reads.
    val model =
        koinViewModel<DiffusionModeViewModel>(key = diffuserID)
    // Kept as a State object rather than a delegated value, so it can be handed to
    // FragranceBayControls and read lazily inside the derivedStateOf blocks below.
    val autoAlternateState = model.autoAlternateFragrancesDynamicState.collectAsStateWithLifecycle()

    // derivedStateOf makes readers recompose only when the banner flag itself flips, not on every
    // auto-alternate emission. The State it reads is the same object across recompositions, so
    // remember needs no keys.
    val bannerFlagState = remember {
        derivedStateOf { autoAlternateState.value.showAutoAlternateFragrancesBanner }
    }

    // True while the diffuser alternates between bays. This flag decides whether the switch,
    // schedule, intensity and timer follow the oscillation data or the base UI state.
    val oscillationState = remember {
        derivedStateOf { autoAlternateState.value.isDiffuserDiffusingInOscillationMode() }
    }

    // Only seeds the switch state on first composition; the LaunchedEffect below overwrites it
    // whenever its inputs change.
    val startStopActiveState = remember { mutableStateOf(baseUiState.activeBay == selectedBay) }

    // One haze state ties the blur together. The background is marked as the haze source with
    // brush(backgroundBrush), and each control panel in FragranceBayControls blurs that same
    // source through b(backdropState).
    val backgroundBrush = remember { BackgroundBrush() }

    // Bay indices are 1-based and pages 0-based, as the background pager's fromBayIndex(idx + 1)
    // shows. A bay with bayIndex 1 maps to page 0, and anything at or below 1 is clamped to page
    // 0.
    val bayIndexPage = selectedBay.bayIndex.minus(1).coerceAtLeast(0)
    // One page per map entry. The lambda is rebuilt only when a new map instance arrives, and the
    // pager reads the count through it.
    val pageCount = remember(fragranceMapState) { { fragranceMapState.values.size } }
    // initialPage is used only when the pager state is first created. Later changes to selectedBay
    // do not move the pager from here; page changes are reported back through onPageChange
    // instead.
    val pagerState = rememberPagerState(
        initialPage = bayIndexPage,
        pageCount = pageCount
    )

    // The background image pager is driven by this state, built from the foreground pager state
    // and the same starting page.
    val jointPagerState = rememberJointPagerState(pagerState, bayIndexPage)

    // Restarts whenever the auto-alternate value, the selected bay's index or the active bay
    // changes. The derived oscillation flag is computed from the auto-alternate value, so its
    // changes are covered by that key.
    LaunchedEffect(
        oscillationState,
        autoAlternateState.value,
        selectedBay.bayIndex,
        baseUiState.activeBay
    ) {
        val isOscillation = oscillationState.value
        // In oscillation mode the switch is on for the bay the oscillation is currently diffusing,
        // and otherwise for the bay the base state marks active. For example, with oscillation
        // diffusing bay index 2 and a selected bay whose bayIndex is 2, the switch is on even if
        // baseUiState.activeBay is another bay.
        val isDiffusing = if (isOscillation) {
            val oscillating = autoAlternateState.value
            oscillating.getCurrentlyDiffusingBayIndex() == selectedBay.bayIndex
        } else {
            baseUiState.activeBay == selectedBay
        }
        startStopActiveState.value = isDiffusing
    }

    // Wrapped in updated state so the conditional padding lambda reads the current navigation bar
    // height at the time it runs.
    val navigationBarHeightState = rememberUpdatedState(getNavigationBarHeight())

    Box(modifier = Modifier.Companion.fillMaxSize(), contentAlignment = Alignment.Companion.Center) {
        // Drawn first in the Box, so it sits behind the column. The isDiffusing flag is what the
        // background uses to choose image opacities, and the brush modifier makes this layer the
        // blur source for the panels.
        FragranceControlBackground(fragranceMapState, baseUiState.activeBay, baseUiState.isDiffusing, jointPagerState, modifier = Modifier.Companion.brush(backgroundBrush))

        // The bottom padding is the animated banner slot from FragranceControlScreen. The
        // navigation bar height is added on top only when gesture navigation is off, so the
        // controls clear the button bar.
        Column(
            modifier = Modifier.Companion
                .fillMaxSize()
                .padding(bottom = bottomPadding)
                .conditional(
                    !isGestureNavigation(),
                    modifier = { padding(bottom = navigationBarHeightState.value) }),
            horizontalAlignment = Alignment.Companion.CenterHorizontally
        ) {
            // May be null when the selected bay has no entry. In that case the share button hides,
            // because the show expression falls back to false.
            val fragrance = fragranceMapState[selectedBay]
            val productHandle = fragrance?.fragrance?.productHandle
            val context = LocalContext.current
            TopNavigationBar(
                modifier = Modifier.Companion.padding(top = PuraTheme.globalDimens.paddingNormal + getStatusBarHeight()),
                rightActionButtonIcon = R.drawable.ic_settings_bold,
                secondRightActionButtonIcon = R.drawable.ic_share,
                onRightActionButtonClicked = onOpenDiffuserControl,
                onBackButtonClicked = onBackClick,
                onSecondRightActionButtonClicked = {
                    shareFragrance(context, productHandle, fragrance?.fragrance?.fragranceVialCode) { generator -> event?.let { logEvent(generator(it, null)) } }
                },
                navBarTitleText = baseUiState.name.value,
                navBarTitleColor = Color.Companion.White,
                shouldShowSecondRightActionButton = fragrance?.fragrance?.let { FeatureFlags.Remote.isEnableSharingFragrance() && it.hasId() && !it.isUnknown() } ?: false
            )

            // weight(1f) gives the pager all the height left between the top bar and the controls.
            // When nothing is diffusing, the pager is drawn at 0.75 alpha.
            FragrancePager(
                pagerState = pagerState,
                fragranceMapState = fragranceMapState,
                onPageChange = onPageChange,
                onAddFragrance = onSwapFragrance,
                onOpenScentNotes = onOpenScentNotes,
                preselectedBayPageIndex = bayIndexPage,
                modifier = Modifier.Companion
                    .weight(1f)
                    .alpha(if (!baseUiState.isDiffusing) 0.75f else 1f)
            )

            // Style for the blurred control panels: a half-black background, a transparent tint,
            // the blur radius from dimens and no noise. Providing it as the local haze style lets
            // every b(backdropState) call below use it without passing it in.
            val hazeState = HazeStyle(
                backgroundColor = colorResource(R.color.black_alpha_50),
                tint = HazeTint(Color.Transparent),
                blurRadius = dimensionResource(R.dimen.diffuser_control_btns_bg_blur_radius),
                noiseFactor = 0f,
            )

            CompositionLocalProvider(value = LocalHazeState provides hazeState) {
                // Receives the raw State holders (oscillation, auto alternate, banner flag,
                // switch), so the controls recompose when those values change.
                FragranceBayControls(baseUiState, selectedBay, oscillationState, onOpenSchedules, autoAlternateState, backgroundBrush, fragranceMapState, onSwapFragrance, onOpenFragranceRuntime, onIntensityChanged, onOpenTimerSheet, onBayToggled, bannerFlagState, onOpenAutoAlternateFragrancesInfoSheet, model, event, diffuserID, diffuserModel, startStopActiveState)
            }
        }

        // Drawn last in the Box, so the smart vial handler overlays the whole screen. A
        // scan-unknown click that carries no bay type does nothing.
        NewSmartVialHandler(data, onScanUnknownFragranceClick = { _, bayType ->
            bayType?.let(openUnknownFragrance)
        }, onDismissed = {
            onDetectedSmartVialDismissed()
        }, logEvent)    }
}

/**
 * Default background colour with the per-bay image pager on top and a darkening gradient over
 * both. isDarkHidden receives the diffusing flag and decides the image opacity.
 */
@Composable
private fun FragranceControlBackground(
    map: Map<DiffuserBayType, DiffuserBayFragrance>,
    activeBayType: DiffuserBayType,
    isDarkHidden: Boolean,
    pagerState: PagerState,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .background(colorResource(R.color.default_diffuser_control_bg_color))
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Declared before the gradient, so the gradient is drawn over the images.
        FragranceControlBackgroundImgPager(
            map = map,
            pagerState = pagerState,
            activeBayType = activeBayType,
            isDarkHidden = isDarkHidden
        )

        FragranceControlBackgroundGradient()
    }
}

@Composable
private fun FragranceControlBackgroundGradient(
    modifier: Modifier = Modifier
) {
    // Black at 40% alpha at the top fades to clear by 18% of the height, stays clear until 40%,
    // then darkens back to 40% black at the bottom. This keeps the top bar and bottom controls
    // readable over any image. The caller's modifier is applied last.
    Box(
        modifier = Modifier
            .background(
                Brush.verticalGradient(
                    0.0f to Color.Black.copy(alpha = 0.4f),
                    0.18f to Color.Transparent,
                    0.4f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.4f),
                )
            )
            .fillMaxSize()
            .then(modifier) // accept custom modifier
    )
}

/**
 * Shares the pager state passed in, so swiping changes the background image together with that
 * state. beyondViewportPageCount = 1 keeps one neighbouring page composed, so its image can load
 * before it scrolls into view.
 */
@Composable
private fun FragranceControlBackgroundImgPager(
    pagerState: PagerState,
    map: Map<DiffuserBayType, DiffuserBayFragrance>,
    activeBayType: DiffuserBayType,
    isDarkHidden: Boolean,
    modifier: Modifier = Modifier
) {
    val localContext = LocalContext.current
    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        pageSize = PageSize.Fill,
        beyondViewportPageCount = 1
    ) { idx ->
        val bayType = DiffuserBayType.fromBayIndex(idx + 1)
        val bayFragment = map[bayType]

        // only if darkness should be applied, dim the active page and pages whose fragrance is not set.
        val darkOpacity = if (isDarkHidden) {
            // darkOpacity is the image alpha, so 0.75 shows more of the image than 0.4. While
            // diffusing, the active bay and any bay whose fragrance exists but has no id get 0.75,
            // and all others get 0.4. A bay with no fragrance object compares null against false
            // and so gets 0.4. When not diffusing, every page gets 0.4.
            if (bayType == activeBayType) {
                0.75f
            } else if (bayFragment?.fragrance?.hasId() == false) {
                0.75f
            } else {
                0.4f
            }
        } else {
            0.4f
        }

        // Remembered per bay entry, so the image model is recomputed only when that bay's data
        // changes.
        val model = remember(bayFragment) {
            val imgUrl = bayFragment?.fragrance?.backgroundImageUrl
            val fragranceCode = bayFragment?.fragrance?.fragranceVialCode
            when {
                // The order of these checks matters. An unknown fragrance gets the empty
                // background even if it has an image URL. An empty vial code also gives the empty
                // background. A known code with a blank URL yields null, so nothing is drawn and
                // the default background colour shows. Otherwise the URL is loaded.
                bayFragment?.fragrance?.isUnknown() == true -> {
                    R.drawable.diffuser_control_empty_bg
                }

                fragranceCode.isNullOrEmpty() -> R.drawable.diffuser_control_empty_bg
                imgUrl.isNullOrBlank() -> null
                else -> imgUrl
            }
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // A null model leaves the page empty instead of loading anything.
            model?.let {
                // Loaded through Glide as a bitmap. FillBounds stretches the image to the page
                // size regardless of its aspect ratio, and the alpha from above is applied on top.
                GlideImage(
                    imageModel = { it },
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(darkOpacity),
                    requestBuilder = {
                        Glide.with(localContext)
                            .asBitmap()
                    },
                    imageOptions = ImageOptions(
                        contentScale = ContentScale.FillBounds
                    )
                )
            }
        }
    }
}


/**
 * Preview of the theme with an empty surface only; it renders none of the screen's content.
 */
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
    uiState: FragranceControlScreenUiState.FragranceControlUiData,
    type: DiffuserBayType,
    isOscillationState: State<Boolean>,
    onScheduleClick: (DiffuserBayType, Boolean) -> Unit,
    autoAlternateState: State<AutoAlternateFragrances>,
    backdropState: BackdropState,
    bayStates: Map<DiffuserBayType, DiffuserBayFragrance>,
    onAddFragranceClick: () -> Unit,
    onFragranceClick: () -> Unit,
    onIntensityClick: () -> Unit,
    onTimerClick: () -> Unit,
    onSwitchToggle: () -> Unit,
    showBannerState: State<Boolean>,
    onAutoAlternateInfoClick: () -> Unit,
    diffusionModeViewModel: DiffusionModeViewModel,
    event: DefaultScreenViewedEvent?,
    deviceId: String,
    diffuserModel: DiffuserModel,
    switchCheckedState: MutableState<Boolean>,
) {
    Column(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        // Schedules of both bays, including null for a bay without one, used for the "any schedule
        // running" check.
        val schedules = listOf(
            uiState.scheduleFor(DiffuserBayType.FIRST_BAY),
            uiState.scheduleFor(DiffuserBayType.SECOND_BAY)
        )
        // The first bay is checked first, so if both bays' schedules are running, the first bay's
        // schedule is the one shown as running.
        val runningSchedule = listOf(DiffuserBayType.FIRST_BAY, DiffuserBayType.SECOND_BAY)
            .mapNotNull { uiState.scheduleFor(it) }
            .firstOrNull { it.isRunning(uiState.schedules.timezone) }
        val isAnyScheduleRunning = schedules.any { it?.isRunning(uiState.schedules.timezone) ?: false }
        val baySchedule = uiState.scheduleFor(type)
        val isBayScheduleRunning = baySchedule?.isRunning(uiState.schedules.timezone) ?: false

        // In oscillation mode a schedule shows only while some schedule is running. The bay
        // currently being diffused shows that running schedule, even if it belongs to the other
        // bay, marked running. The other bay shows its own schedule only if it is not running.
        // Outside oscillation each bay shows its own schedule. For example, in oscillation with no
        // schedule running, a bay with a schedule still gets null.
        val scheduleButtonState = if (isOscillationState.value) {
            if (runningSchedule != null) {
                if (autoAlternateState.value.getCurrentlyDiffusingBayIndex() == type.bayIndex) {
                    ScheduleButtonState(runningSchedule, isAnyScheduleRunning, uiState.schedules.timezone)
                } else if (baySchedule != null && !isBayScheduleRunning) {
                    ScheduleButtonState(baySchedule, isBayScheduleRunning, uiState.schedules.timezone)
                } else {
                    null
                }
            } else {
                null
            }
        } else if (baySchedule != null) {
            ScheduleButtonState(baySchedule, isBayScheduleRunning, uiState.schedules.timezone)
        } else {
            null
        }

        // The same colour and rounded shape are used for the schedule button, the banner and the
        // control buttons, so the three panels look alike.
        val panelColor = colorResource(R.color.black_alpha_25)
        val shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge)

        // The second argument tells the schedules screen the bay started empty. It is true when
        // the bay has no entry or its fragrance is not set, because null != true.
        ControlScheduleButton(
            type,
            scheduleButtonState,
            { onScheduleClick(type, bayStates[type]?.isFragranceSet != true) },
            Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .clip(shape)
                .b(backdropState),
            panelColor
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))

        // The banner appears only while the derived banner flag is true. It gets the same blurred
        // panel treatment as the buttons.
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
                val bannerColor = colorResource(R.color.white)
                val bannerModifier = Modifier
                    .fillMaxWidth()
                    .padding(start = PuraTheme.globalDimens.padding20)
                    .padding(end = PuraTheme.globalDimens.padding18)
                    .padding(vertical = PuraTheme.globalDimens.paddingNormal)
                val isMultiBay = autoAlternateState.value.isDiffuserDiffusionModeOscillationMultiBay()
                // Tapping info opens the info sheet first and then logs the tap. The toggle asks
                // the diffusion mode view model to change mode for this device, with the screen
                // event and diffuser model.
                AutoAlternateFragrancesBanner(
                    {
                        onAutoAlternateInfoClick()
                        diffusionModeViewModel.logAutoAlternateFragrancesInfoIconTapped(event)
                    },
                    bannerColor,
                    true,
                    bannerModifier,
                    { enabled ->
                        diffusionModeViewModel.changeDiffuserDiffusionMode(deviceId, event, diffuserModel)
                    },
                    isMultiBay
                )
            }
        }

        val bayState = bayStates[type]
        // A bay without state counts as 0 runtime.
        val usage = bayState?.wearingTimeSinceLastActivation ?: 0L
        // In oscillation mode the intensity comes from the oscillation entry for this bay's index,
        // and otherwise from the bay state. MEDIUM is used when the oscillation data, its states
        // or the bay state are missing.
        val intensity = if (isOscillationState.value) {
            autoAlternateState.value.diffuserOscillation?.states
                ?.first { it.bay.bayIndex == type.bayIndex }
                ?.intensity ?: FragranceIntensity.MEDIUM
        } else {
            bayState?.intensity ?: FragranceIntensity.MEDIUM
        }

        // When oscillation is controlled by the timer, only the bay currently being diffused shows
        // the timer. Otherwise a timer shows only if the active controller is a TimerController
        // and the timer belongs to this bay.
        val timerButtonState = if (isOscillationState.value &&
            autoAlternateState.value.diffuserOscillation?.state?.controllingFeature == "timer"
        ) {
            val timer = uiState.timer
            if (timer != null && autoAlternateState.value.getCurrentlyDiffusingBayIndex() == type.bayIndex) {
                TimerButtonData(timer.startTime, timer.endTime, uiState.isControlEnabled, type, onTimerClick)
            } else {
                null
            }
        } else {
            val timer = if (uiState.activeController is TimerController) uiState.timer else null
            if (timer != null && timer.bayType == type) {
                TimerButtonData(timer.startTime, timer.endTime, uiState.isControlEnabled, type, onTimerClick)
            } else {
                null
            }
        }

        // Online, control enabled and a fragrance with an id are all required. The same flag
        // enables the start/stop switch and the placeholder timer button below.
        val isIntensityEnabled = uiState.isOnline && uiState.isControlEnabled &&
            bayState?.fragrance?.hasId() == true
        // A missing fragrance covers a null bay state, a null fragrance and a fragrance without an
        // id. Any of these, or a fragrance marked out, counts as empty for the runtime button.
        val isFragranceMissing = bayState?.fragrance?.hasId() != true
        val expectedLifeHours = bayState?.fragrance?.expectedLifeHours ?: 0
        val isDeviceOnline = uiState.isOnline
        val isEmpty = isFragranceMissing || bayState?.isFragranceOut == true
        val fragranceLevel = bayState?.fragranceRemainingPercentage
        // The fragrance level stays null when unknown. Tapping opens the add-fragrance flow when
        // the bay has no fragrance, and the runtime sheet otherwise.
        val fragranceLifeState = RuntimeButtonData(
            usage,
            isEmpty,
            fragranceLevel?.toFloat(),
            expectedLifeHours,
            isDeviceOnline,
            { if (isFragranceMissing) onAddFragranceClick() else onFragranceClick() }
        )

        val isBayActive = uiState.activeBay == type
        // The second flag is true for every bay that is not the base active bay, and the third
        // mirrors whether this bay's own schedule is running.
        val intensityButtonState = IntensityButtonData(
            intensity,
            !isBayActive,
            isBayScheduleRunning,
            false,
            bayState?.showIntensityProgress == true,
            isIntensityEnabled,
            onClick = { onIntensityClick() }
        )
        // When no timer applies, a placeholder with start and end 0 is still passed, so the timer
        // button is always present. It is enabled by the same rule as intensity.
        val timerState = timerButtonState
            ?: TimerButtonData(0L, 0L, isIntensityEnabled, type, onTimerClick)

        // Checked follows the switch state kept in FragranceControlContent, which tracks
        // oscillation. The third flag is true when that differs from the base active bay. For
        // example, oscillation diffusing this bay while activeBay is the other bay gives checked =
        // true, active = false and flag = true.
        val isSwitchChecked = switchCheckedState.value
        val isSwitchActive = uiState.activeBay == type

        FragranceControlButtons(
            type,
            fragranceLifeState,
            intensityButtonState,
            timerState,
            StartStopButtonData(isSwitchChecked, isIntensityEnabled, isSwitchChecked != isSwitchActive, { _ -> onSwitchToggle() }),
            Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .clip(shape)
                .b(backdropState),
            panelColor
        )
    }
}

/**
 * Entry composable for the screen. The optional type only seeds the remembered sheet type. The
 * sheet starts hidden, and the first ON_RESUME does not show it; the type is shown on a later
 * resume, for example after returning from the background, unless something cleared it first.
 */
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
    // Every flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED.
    val baseUiState by viewModel.baseDiffuserUiState.collectAsStateWithLifecycle()
    val observationConnectionState by viewModel.observationConnectionState.collectAsStateWithLifecycle()
    val fragranceMapState by viewModel.fragranceMapState.collectAsStateWithLifecycle()
    val selectedBay by viewModel.selectedBayType.collectAsStateWithLifecycle()
    val diffuserControlPromptType by viewModel.visibleDiffuserControlPromptType.collectAsStateWithLifecycle()
    val detectedNewFragranceData by viewModel.detectedNewFragranceData.collectAsStateWithLifecycle()

    val scope: CoroutineScope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // The lifecycle observer is created once per lifecycle owner. Reading the functions through
    // updated state makes it call the current references without re-registering.
    val startDataObservationLatest by rememberUpdatedState(viewModel::startDataObservation)
    val stopDataObservationLatest by rememberUpdatedState(viewModel::stopDataObservation)
    // Set on ON_PAUSE and consumed by the fragrance map effect, which then skips exactly one
    // update.
    var ignoreFragranceStateChangeAfterBackground: Boolean by remember {
        mutableStateOf(
            false
        )
    }

    val screenEnvironment = viewModel.initialSourceAnalyticsAppFlow

    // Saved across configuration changes, so a recreated screen is not treated as a first resume
    var isFirstResume by rememberSaveable { mutableStateOf(true) }

    // Plain remember, unlike isFirstResume. After recreation the sheet type restarts from type,
    // and because isFirstResume is restored as false, the next ON_RESUME shows that type's sheet
    // when it is non-null.
    var currentBottomSheetType by remember {
        mutableStateOf(type)
    }

    // Used both as the sheet's tween duration and as the wait before the sheet state is cleared,
    // so the clean-up runs after the hide animation.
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
        if (!bottomSheetState.isVisible()) {
            // Reached only if nothing showed the sheet again during the wait. If a show did
            // happen, the newer sheet keeps its type and the prompt and timer request states stay
            // as they are.
            currentBottomSheetType = null
            viewModel.resetDiffuserControlConfirmPrompt()
            viewModel.resetTimerRequestState()
        }
    }

    // Runs in the composition's coroutine scope, so a pending hide and its clean-up are cancelled
    // if the screen leaves composition.
    val hideBottomSheet: () -> Unit = {
        scope.launch {
            hideBottomSheetWaitingForAnimation(bottomSheetAnimationDuration.toLong())
        }
    }

    // The type is set before the show starts, so the sheet content already composes the new type
    // while it animates in.
    val showBottomSheet: (FragranceControlSheetType) -> Unit = { sheetType ->
        currentBottomSheetType = sheetType
        scope.launch {
            bottomSheetState.show()
        }
    }

    // Both steps run in one coroutine. The old sheet hides, the wait of 550 ms passes and the
    // state is cleared, and only then does the new type show. Without the wait the clean-up would
    // wipe the new type.
    val replaceBottomSheet: (FragranceControlSheetType) -> Unit = { sheetType ->
        scope.launch {
            hideBottomSheetWaitingForAnimation(bottomSheetAnimationDuration.toLong())
            showBottomSheet(sheetType)
        }
    }

    // Same key as in FragranceControlContent, so both share this view model and its auto-alternate
    // state.
    val diffusionModeViewModel = koinViewModel<DiffusionModeViewModel>(key = viewModel.diffuserId)
    val autoAlternateFragrancesDynamicState by diffusionModeViewModel.autoAlternateFragrancesDynamicState.collectAsStateWithLifecycle()

    // Managing Life cycle
    DisposableEffect(lifecycleOwner) {
        // Observation starts on every resume and stops on stop. A pause also stops the experiment
        // observations and arms the one-shot skip of the next fragrance map update.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    startDataObservationLatest()
                    if (!isFirstResume) {
                        // Shows again the sheet type that was current when the screen was left,
                        // since the sheet itself may have been hidden meanwhile.
                        currentBottomSheetType?.let { showBottomSheet(it) }
                    }
                    // Set after the check, so only the very first resume of this saved state skips
                    // reopening the sheet.
                    isFirstResume = false
                }

                Lifecycle.Event.ON_PAUSE -> {
                    dynamicExperimentViewModel.dispatcherViewAction(DynamicExperimentViewAction.StopObservations)
                    ignoreFragranceStateChangeAfterBackground = true
                }

                Lifecycle.Event.ON_STOP -> {
                    stopDataObservationLatest()
                }

                else -> {
                }
            }
        }
        // A newly added observer is brought up to the current lifecycle state. If the owner is
        // already resumed, ON_CREATE, ON_START and ON_RESUME arrive right away, which starts
        // observation on first composition.
        lifecycleOwner.lifecycle.addObserver(observer)

        // Also stops the experiment, and the data observation if no ON_STOP has arrived yet, here,
        // for when the screen leaves composition without a pause.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            dynamicExperimentViewModel.dispatcherViewAction(DynamicExperimentViewAction.StopObservations)
            // After an ON_STOP the state is CREATED, so this check prevents a second stop call.
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                stopDataObservationLatest()
            }
        }
    }

    // The diffuser model counts only once the base state is initialized. Without it, or without a
    // map entry for the selected bay, the setup-incomplete callback runs instead of the swap
    // screen.
    val onSwapFragrance: () -> Unit = {
        val diffuserModel = baseUiState.model.takeIf { baseUiState.isInitialized }
        if (diffuserModel == null || fragranceMapState[selectedBay] == null) {
            onDiffuserSetupIncomplete()
        } else {
            onOpenSwapFragrance(selectedBay, diffuserModel, viewModel.diffuserId)
        }
    }

    var isTopBarVisible by remember { mutableStateOf(false) }

    HapticFeedbackEventHandler(viewModel)

    SystemBarsAppearance(false)

    // Recomputed on every composition. It is paddingXlarge by default and becomes banner height
    // plus paddingSmallPlus while a banner exists; the animated value below eases between the two.
    var bottomBarContentPadding = PuraTheme.globalDimens.paddingXlarge
    val bannerHeight = PuraStatusInfoBannerDefaults.tallerBannerDimensions().bannerHeight()

    // Resolved in a LaunchedEffect after composition from the base state, the selected bay's
    // fragrance and the connection state. It changes one frame after its inputs.
    var bottomAppBanner by remember { mutableStateOf<FragranceControlAppInfoBanner?>(null) }

    LaunchedEffect(
        selectedBay,
        baseUiState,
        fragranceMapState,
        observationConnectionState
    ) {
        bottomAppBanner = FragranceControlAppInfoBanner.resolve(
            baseUiState,
            fragranceMapState[selectedBay],
            observationConnectionState
        )
    }

    val autoAlternateFragrancesData = viewModel.autoAlternateFragrancesData
    // Keyed on the data reference, so the diffusion mode view model is updated each time the
    // screen view model exposes a new instance.
    LaunchedEffect(autoAlternateFragrancesData) {
        diffusionModeViewModel.updateAutoAlternateFragrancesState(viewModel.autoAlternateFragrancesData)
    }

    if (bottomAppBanner != null) {
        bottomBarContentPadding = bannerHeight + PuraTheme.globalDimens.paddingSmallPlus
    }

    val statusInfoBannerSlotPadding by animateDpAsState(
        targetValue = bottomBarContentPadding,
        label = "bottomBarContentPaddingAnimation"
    )

    var selectedProductId by remember { mutableStateOf<String?>(null) }

    // Goes through replaceBottomSheet, so any open sheet finishes hiding before the bay selection
    // sheet appears.
    val openBayConfigSelection: () -> Unit = {
        replaceBottomSheet(BayConfigSelection)
    }

    LaunchedEffect(fragranceMapState) {
        // The first fragrance update after returning from background must not close the sheet
        if (ignoreFragranceStateChangeAfterBackground) {
            ignoreFragranceStateChangeAfterBackground = false
            return@LaunchedEffect
        }
        // Only the scent notes sheet reacts. It closes when the selected bay loses its fragrance
        // or the fragrance has no id. selectedBay is read when the effect runs, but the effect
        // restarts only when the map changes.
        if (bottomSheetState.isVisible() && currentBottomSheetType == FragranceDetails) {
            if (fragranceMapState[selectedBay]?.fragrance == null ||
                fragranceMapState[selectedBay]?.fragrance?.hasId() != true
            ) {
                hideBottomSheet()
            }
        }
    }

    // Back presses pass through a debouncer with a 2000 ms window.
    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 2000L)

    val handleBackPress: () -> Unit = {
        clickDebouncer.debounce {
            // Back closes an open sheet first and leaves the screen only when no sheet is visible.
            if (bottomSheetState.isVisible()) {
                hideBottomSheet()
            } else {
                onBackClick()
            }
        }
    }

    // Enabled by default, so it takes every system back press while the screen is composed.
    BackHandler {
        handleBackPress()
    }

    val timerRequestState by viewModel.timerRequestState.collectAsStateWithLifecycle()
    LaunchedEffect(timerRequestState) {
        // A started timer closes the sheet only if the Timer sheet is the one showing. On a
        // conflict, an open sheet switches its type in place without a hide animation, and a
        // closed sheet opens with the conflict type.
        if (timerRequestState is Started &&
            bottomSheetState.isVisible() &&
            currentBottomSheetType == Timer
        ) {
            hideBottomSheet()
        } else if (timerRequestState is Conflict) {
            if (bottomSheetState.isVisible()) {
                currentBottomSheetType = StartTimerConflict
            } else {
                showBottomSheet(StartTimerConflict)
            }
        }
    }

    LaunchedEffect(diffuserControlPromptType) {
        // Any non-null prompt opens the conflict sheet. The prompt is reset through
        // resetDiffuserControlConfirmPrompt once the sheet finishes hiding.
        if (diffuserControlPromptType != null) {
            showBottomSheet(DefaultAndScheduleControllerConflict)
        }
    }

    var isExitState by remember { mutableStateOf(false) }

    // False when no sheet is open or the type does not enable gestures.
    val gesturesEnabled = currentBottomSheetType?.gesturesEnabled ?: false
    // Drag gestures are off whenever isExitState is true. Otherwise they are on for types that
    // enable gestures and for scent notes, bay selection, runtime, product detail and
    // upcoming-order detail. For example, Timer allows dragging only if its own gesturesEnabled is
    // true.
    val sheetGesturesEnabled = !isExitState && (gesturesEnabled ||
            currentBottomSheetType == FragranceDetails ||
            currentBottomSheetType == BayConfigSelection ||
            currentBottomSheetType is FragranceRuntime ||
            currentBottomSheetType is ProductDetail ||
            currentBottomSheetType is UpcomingOrderFragranceDetail)
    val isFullHeightSheet = currentBottomSheetType == FragranceDetails ||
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
 * The control screen inside its modal sheet: the sheet shows the content of the current sheet type,
 * the screen below holds the pager and bay controls, and the status banner sits at the bottom.
 */
@Composable
private fun FragranceControlScreenContent(
    gesturesEnabled: Boolean,
    bottomSheetState: ModalBottomSheetStateWrapper,
    viewModel: FragranceControlViewModel,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheetGesturesEnabled: Boolean,
    isFullHeightSheet: Boolean,
    isExitState: Boolean,
    onExitStateChange: (Boolean) -> Unit,
    timerRequestState: TimerRequestState,
    screenEnvironment: AnalyticsAppFlow,
    lifecycleOwner: LifecycleOwner,
    hideBottomSheet: () -> Unit,
    onOpenAwayModeSettings: (String, DiffuserModel) -> Unit,
    replaceBottomSheet: (FragranceControlSheetType) -> Unit,
    currentBottomSheetType: FragranceControlSheetType?,
    autoAlternateFragrancesUiState: AutoAlternateFragrances,
    selectedBay: DiffuserBayType,
    baseUiState: FragranceControlScreenUiState.FragranceControlUiData,
    selectedProductId: String?,
    onSelectedProductIdChange: (String?) -> Unit,
    openBayConfigSelection: () -> Unit,
    onSwapFragrance: () -> Unit,
    fragranceMap: Map<DiffuserBayType, DiffuserBayFragrance>,
    isTopBarVisible: Boolean,
    onTopBarVisibilityChange: (Boolean) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    diffuserControlPromptType: FragranceControlPromptType?,
    onBackClick: () -> Unit,
    openDiffuserSettings: () -> Unit,
    onOpenSchedules: (DiffuserBayType, Boolean) -> Unit,
    detectedNewFragranceData: DetectedSmartVialData?,
    bottomBarContentPadding: Dp,
    bottomAppBanner: FragranceControlAppInfoBanner?,
) {
    // The sheet content and the banner read their inputs as State, so each value is wrapped once
    val sheetTypeState = rememberUpdatedState(currentBottomSheetType)
    // Wrapped in updated state like the values around it, so sheet content started earlier still
    // reads the current value.
    val timerRequestStateHolder = rememberUpdatedState(timerRequestState)
    val autoAlternateState = rememberUpdatedState(autoAlternateFragrancesUiState)
    val selectedBayState = rememberUpdatedState(selectedBay)
    val uiState = rememberUpdatedState(baseUiState)
    val fragranceMapHolder = rememberUpdatedState(fragranceMap)
    val promptTypeState = rememberUpdatedState(diffuserControlPromptType)
    // A MutableState written during every composition, because appInfoBannerContent takes a
    // MutableState. It always holds the banner of the latest composition.
    val bannerState = remember { mutableStateOf(bottomAppBanner) }
    bannerState.value = bottomAppBanner
    // FAQ entry to open, runtime key dialog and order history bottom bar flags
    val faqIdState = remember { mutableStateOf<String?>(null) }
    val runtimeKeyDialogState = remember { mutableStateOf(false) }
    val orderHistoryBottomNavState = remember { mutableStateOf(false) }

    // The sheet content receives State holders instead of plain values. runtimeKeyDialogState is
    // set true through enableFlag to open the dialog drawn after this layout.
    ModalBottomSheetLayout(
        sheetContent = {
            recomposeSheetContent(
                timerRequestStateHolder, viewModel, screenEnvironment, lifecycleOwner, hideBottomSheet,
                onOpenAwayModeSettings, replaceBottomSheet, sheetTypeState, autoAlternateState, selectedBayState,
                uiState, faqIdState, { enableFlag(runtimeKeyDialogState) }, onSwapFragrance, fragranceMapHolder,
                runtimeKeyDialogState, replaceBottomSheet, openUnknownFragrance, promptTypeState, orderHistoryBottomNavState
            )
        },
        sheetState = bottomSheetState,
        sheetGesturesEnabled = sheetGesturesEnabled,
        onDismiss = hideBottomSheet,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Sheet-opening callbacks use showBottomSheet, which does not wait for a previous
            // sheet. The bay switch always calls onToggleHeaterState(false), and page swipes go to
            // updateSelectedBayPageAndRefreshStates.
            FragranceControlContent(
                onBackClick = onBackClick,
                baseUiState = baseUiState,
                fragranceMapState = fragranceMap,
                onOpenDiffuserControl = openDiffuserSettings,
                onOpenSchedules = onOpenSchedules,
                onOpenFragranceRuntime = { showBottomSheet(FragranceRuntime()) },
                onSwapFragrance = onSwapFragrance,
                onOpenScentNotes = { showBottomSheet(FragranceDetails) },
                onBayToggled = { viewModel.onToggleHeaterState(false) },
                onIntensityChanged = viewModel::onFragranceIntensityChanged,
                onOpenTimerSheet = { showBottomSheet(Timer) },
                selectedBay = selectedBay,
                onPageChange = viewModel::updateSelectedBayPageAndRefreshStates,
                openUnknownFragrance = openUnknownFragrance,
                data = detectedNewFragranceData,
                onDetectedSmartVialDismissed = viewModel::onDetectedSmartVialDismissed,
                onOpenAutoAlternateFragrancesInfoSheet = { showBottomSheet(FragranceControlSheetType.AutoAlternateFragrancesInformation) },
                logEvent = viewModel::logEvent,
                bottomPadding = bottomBarContentPadding,
                diffuserID = viewModel.diffuserId,
                event = viewModel.diffuserControlScreenEvent,
                diffuserModel = viewModel.diffuserModel,
            )
            // Fades the banner in at the bottom while one exists. The content's bottom padding
            // animates in parallel to leave room for it.
            FadeAnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = bottomAppBanner != null,
            ) {
                // The first callback opens the runtime sheet. The out-of-fragrance and
                // low-fragrance banners use it as their tap action.
                appInfoBannerContent(
                    { showBottomSheet(FragranceRuntime()) },
                    viewModel,
                    openUnknownFragrance,
                    selectedBayState,
                    showBottomSheet,
                    bannerState,
                    fragranceMapHolder,
                    uiState,
                )
            }
        }
    }
    // Drawn after the sheet layout, so the dialog sits above the sheet and the screen
    if (runtimeKeyDialogState.value) {
        // The dismiss lambda clears the flag, which removes the dialog on the next composition.
        FragranceRuntimeKeyDialogImmersive(DiffuserType.HOME, viewModel.diffuserModel) {
            runtimeKeyDialogState.value = false
        }
    }
}

/**
 * The close button reports a null sheet type to onSheetClick. The lambda is remembered per
 * callback, so CloseButton gets a stable instance.
 */
@Composable
private fun FragranceControlDismissAction(onSheetClick: (FragranceControlSheetType?) -> Unit) {
    val closeSheet = remember(onSheetClick) { { onSheetClick(null) } }
    CloseButton(closeSheet)
}

/**
 * Shows the swap list for the product in the sheet type. A completed swap reports null to close
 * the sheet. Tapping a product opens ProductDetail with the SWAP option, carrying the upcoming
 * order and purchase from this sheet type. Dragging down to close reports this same sheet type
 * back.
 */
@Composable
fun SwapSheetContent(
    sheetType: FragranceControlSheetType.SwapFragranceProduct,
    onSheetClick: (FragranceControlSheetType?) -> Unit,
) {
    val inactiveProduct = sheetType.purchaseWithProduct
    val closeSwap = remember(onSheetClick) { { onSheetClick(null) } }
    val viewChoosePlanDetail = remember(onSheetClick, sheetType) {
        { subscriptionListProduct: ShopifyProductData, analyticsScreenViewedEvent: DefaultScreenViewedEvent ->
            onSheetClick(
                FragranceControlSheetType.ProductDetail(
                    recommendedFragrances = emptyList(),
                    fragrance = subscriptionListProduct,
                    upcomingOrder = sheetType.upcomingOrder,
                    purchase = inactiveProduct.purchase,
                    initialProductPurchaseOption = ProductPurchaseOption.SWAP,
                    parentViewName = analyticsScreenViewedEvent.screenName,
                ),
            )
        }
    }
    val backToDisplay = remember(onSheetClick, sheetType) {
        { onSheetClick(sheetType) }
    }

    SwapSubscriptionListScreen(
        purchaseWithProduct = inactiveProduct,
        onProductSwapped = closeSwap,
        onItemClicked = viewChoosePlanDetail,
        modifier = Modifier.smoothSlideDownToClose(onCloseDragDetected = backToDisplay),
    )
}

/**
 * The list-updated callback does nothing, and back reports null to close the sheet.
 */
@Composable
fun ProductListDetailContent(
    onSheetClick: (FragranceControlSheetType?) -> Unit,
    model: ProductListDetailViewModel,
) {
    val selectSwapProduct = remember { {} }
    val closeDetail = remember(onSheetClick) { { onSheetClick(null) } }

    ProductListDetailScreen(
        onListUpdated = selectSwapProduct,
        onBackClick = closeDetail,
        viewModel = model,
    )
}

/**
 * Renders the banner stored in the state. The unknown-fragrance banner opens the unknown fragrance
 * flow for the selected bay. The invalid-fragrance and timed-out banners restart data observation.
 * The offline banner opens the troubleshooting sheet. Reconnecting has no action, and a null
 * banner draws nothing.
 */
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
    // Uses the selected bay's fragrance name, or an empty name when the bay has no fragrance.
    FragranceControlAppInfoBanner.OUT_FRAGRANCE -> OutFragranceAppInfoBanner(
        fragrancesState.value[selectedBay.value]?.fragrance?.name.orEmpty(),
        onClick,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
    )

    FragranceControlAppInfoBanner.LOW_FRAGRANCE_WITH_ACTION -> LowFragranceAppInfoBanner(
        {
            onLowFragranceBannerClicked(
                viewModel = viewModel,
                onClick = onClick,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
    )

    // Logs and acts like the variant with an action; the only difference is the false passed as
    // the banner's extra argument.
    FragranceControlAppInfoBanner.LOW_FRAGRANCE_WITHOUT_ACTION -> LowFragranceAppInfoBanner(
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

    FragranceControlAppInfoBanner.INVALID_FRAGRANCE -> FragranceErrorAppInfoBanner(
        viewModel::restartDataObservation,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.DIFFUSER_OFFLINE -> DiffuserOfflineAppInfoBanner(
        {
            onDeviceOfflineBannerClicked(
                viewModel = viewModel,
                onDeviceOffline = onDeviceOffline,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.FIRMWARE_UPDATE_IN_PROGRESS -> {
        // The banner's flag is true only while the update status is FINISHING.
        FirmwareUpdateInProgressAppInfoBanner(
            screenUiState.value.updateStatus == DiffuserUpdateStatus.FINISHING,
            PuraStatusInfoBannerDefaults.tallerBannerDimensions()
        )
    }

    FragranceControlAppInfoBanner.RECONNECTING_TO_DIFFUSER -> ReconnectingToDiffuserAppInfoBanner(
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.CONNECTION_TIMED_OUT -> ConnectionTimedOutAppInfoBanner(
        viewModel::restartDataObservation,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    null -> Unit
}

/**
 * Sets the type and starts the show inside one coroutine. The local showBottomSheet closure in
 * FragranceControlScreen shadows this function there and sets the type before launching.
 */
fun showBottomSheet(
    scope: CoroutineScope,
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
    sheetType: FragranceControlSheetType,
) {
    scope.launch {
        sheetTypeState.value = sheetType
        bottomSheetState.show()
    }
}

/**
 * Turns the heater off for the current bay state, then logs CancelTapped with the timer screen
 * event and the diffuser id.
 */
fun onCancelTimerTapped(
    viewModel: FragranceControlViewModel,
    event: TimerScreenEvent,
) {
    viewModel.onToggleHeaterState(false)
    viewModel.logEvent(
        CancelTapped(
            event,
            viewModel.diffuserId
        )
    )
}

/**
 * Once the diffuser reports the timer a finished start or stop request changed, the request state goes back to Idle, so
 * the timer sheet's buttons are usable again.
 */
fun onSyncTimerState(viewModel: FragranceControlViewModel, timerRequestState: State<TimerRequestState>) {
    // Only Started and Stopped are reset. Conflict and any other state stay until something else
    // resets them.
    if (timerRequestState.value is TimerRequestState.Started || timerRequestState.value is TimerRequestState.Stopped) {
        viewModel.resetTimerRequestState()
    }
}

/**
 * sheetTypeState is a suspend step awaited before showBottomSheet runs, for example hiding and
 * waiting for the animation. Both run in the same launched coroutine.
 */
fun replaceBottomSheet(
    scope: CoroutineScope,
    sheetTypeState: suspend (FragranceControlSheetType) -> Unit,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    nextSheet: FragranceControlSheetType,
) {
    scope.launch {
        sheetTypeState(nextSheet)
        showBottomSheet(nextSheet)
    }
}

/**
 * The local prompt code is cleared before the view model's confirm prompt is reset.
 */
fun onSheetDismissed(
    resetDiffuserControlConfirmPrompt: () -> Unit,
    promptCodeState: MutableState<String?>,
) {
    promptCodeState.value = null
    resetDiffuserControlConfirmPrompt()
}

/**
 * Used to open the runtime key dialog by setting its flag to true.
 */
fun enableFlag(state: MutableState<Boolean>) {
    setFlag(state, true)
}

/**
 * The tap is logged only when a screen event exists, with an empty brand when none is known. The
 * learn-more sheet opens either way.
 */
fun onLearnAboutScentNotes(
    viewModel: FragranceControlViewModel,
    onShowSheet: (FragranceControlSheetType) -> Unit,
    fragranceEntity: DataFragranceEntity,
) {
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            LearnAboutScentNotesTapped(
                screen,
                fragranceName = fragranceEntity.name,
                fragranceBrand = fragranceEntity.brand.orEmpty(),
            )
        )
    }
    onShowSheet(FragranceControlSheetType.LearnMoreAboutFragrances)
}

fun invokeWithSelectedBay(
    onBaySelected: (DiffuserBayType) -> Unit,
    selectedBay: State<DiffuserBayType>,
) {
    // Reads the selected bay at call time, not at the time the callback was built.
    onBaySelected(getSelectedBay(selectedBay))
}

/**
 * A diffuser with unfinished setup gets the dialog instead. Otherwise the vial code is passed only
 * when the selected bay's fragrance has an id; a bay without one sends null with the bay and
 * model.
 */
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
    if (viewModel.isDiffuserWithSetupIncomplete()) {
        showReplenishAfterSetupDialog()
    } else {
        onReplenish(
            getSelectedBay(selectedBay),
            screenUiState.value.model,
            if (fragrances.value[getSelectedBay(selectedBay)]?.fragrance?.hasId() == true) {
                fragrances.value[getSelectedBay(selectedBay)]?.fragrance?.fragranceVialCode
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
    // The indicator callback runs before the heater is turned on.
    onHeaterIndicatorClick()
    viewModel.onToggleHeaterState(true)
}

fun getFlag(flag: MutableState<Boolean>) = flag.value

fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the padding State when the modifier is built, so it must be called again to pick up a new
 * value.
 */
fun applyBottomPadding(state: State<Dp>, modifier: Modifier): Modifier =
    modifier.padding(bottom = state.value)

fun getSelectedBay(bay: State<DiffuserBayType>) = bay.value

fun onLowFragranceBannerClicked(
    viewModel: FragranceControlViewModel,
    onClick: () -> Unit,
) {
    // The log is skipped without a screen event, but onClick still runs.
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
    // Same logging and action as onLowFragranceBannerClicked: LOW_FRAGRANCE is logged when a
    // screen event exists, then onClick runs.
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
    // Logs DEVICE_OFFLINE when a screen event exists, then asks for the offline troubleshooting
    // sheet.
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
    // Replaces the current sheet with a runtime sheet built with default arguments.
    replaceSheet(FragranceControlSheetType.FragranceRuntime())
}

fun setStringValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

fun showScentNotes2Sheet(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    // Goes through the replace callback, so the open sheet hides before scent notes appear.
    replaceSheet(FragranceControlSheetType.ScentNotes)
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
    // Replaces the current sheet with the Timer sheet.
    replaceSheet(FragranceControlSheetType.Timer)
}

// Closes the open sheet, or opens one through the debouncer.
fun onToggleBottomSheet(
    bottomSheetState: ModalBottomSheetStateWrapper,
    closeDrawer: () -> Unit,
    onShowDebouncer: ClickDebouncer,
    showDebouncer: () -> Unit,
) {
    // Only the opening path is debounced; closing happens immediately.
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
fun WithEasyReplenishFlow(
    content: @Composable () -> Unit,
) {
    // Content inside sees EASY_REPLENISH as the current subscriptions flow.
    CompositionLocalProvider(
        LocalSubscriptionsFlow provides SubscriptionsFlow.EASY_REPLENISH
    ) {
        content()
    }
}

/** The selected bay's fragrance with the runtime figures both runtime sheets show. */
class FragranceRuntimeBundle(val bayFragrance: DiffuserBayFragrance, val runtimeData: FragranceRuntimeData)

// Null while the selected bay has no fragrance entry, so the runtime sheet closes instead of
// showing an empty bay.
@Composable
fun rememberFragranceRuntimeBundle(
    bayFragrances: Map<DiffuserBayType, DiffuserBayFragrance>,
    selectedBay: DiffuserBayType,
): FragranceRuntimeBundle? {
    /**
     * Both early returns happen before remember, so no bundle is built or cached while the bay or
     * its fragrance is missing.
     */
    val bayFragrance = bayFragrances[selectedBay] ?: return null
    val fragrance = bayFragrance.fragrance ?: return null
    /**
     * Read outside remember and used as a key, so a change of the localized intensity name
     * rebuilds the bundle.
     */
    val intensityName = stringResource(bayFragrance.intensity.stringResId)
    return remember(bayFragrance, selectedBay, intensityName) {
        // The percentage falls back to 100 and the expected duration to an empty value when
        // unknown. The diffuser type is always HOME.
        FragranceRuntimeBundle(
            bayFragrance,
            FragranceRuntimeData(
                currentRuntime = bayFragrance.wearingTimeSinceLastActivation,
                currentIntensityName = intensityName,
                refillTimestamp = bayFragrance.refilled,
                diffuserType = DiffuserType.HOME,
                fragranceName = fragrance.name,
                fragranceImageUrl = fragrance.vialUrl,
                fragranceCode = fragrance.fragranceVialCode,
                bay = selectedBay,
                fragrancePercentage = bayFragrance.fragranceRemainingPercentage ?: 100,
                fragranceExpectedDuration = bayFragrance.fragranceRemainingExpectedDuration.orEmpty(),
                isFragranceUnknown = fragrance.isUnknown()
            )
        )
    }
}
