/*
 * Builds the main screen in Compose: a modal bottom sheet layout that wraps a scaffold, which
 * holds a blurred bottom navigation bar, a collapsible top bar, a horizontal pager with one page
 * per tab, floating companion buttons and several overlays. MainScreen collects the view model
 * flows and owns the shared state, such as the selected tab, the sheet type, hint dismissal, the
 * measured bar height and the dialog flags. It passes that state down through MainScreenScaffold,
 * MainScreenContent, MainScreenInnerContent and MainContent. User intent comes back up as
 * MainAction values, which the dispatcher in MainScreenInnerContent sends to view models,
 * navigation commands or sheet callbacks. User scrolling is off, so the pager moves only through
 * the scrollToPage calls in MainScreen's effects.
 */
package com.daldevio.android.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.MiniDiffuserCompanionPlayCompanionTapped
import com.daldevio.base.analytics.ScreenEvents.DiffusersScreenEvent
import com.daldevio.base.utility.DiffuserModel
import unnamed.BottomNavResolver
import unnamed.CoordinatorViewModel
import unnamed.DiffuserNavAction
import unnamed.MainNavigationState
import unnamed.PlayCompanionButton
import unnamed.ScanPromptButton
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.addsubscription.AddSubscriptionFlow
import com.daldevio.subscriptions.editsubscription.EditSubscriptionFlow
import com.daldevio.subscriptions.rescheduleorder.RescheduleOrderFlow
import com.daldevio.subscriptions.subscriptionfrequency.EditShippingFrequencyFlowStep
import unnamed.MainDestination
import unnamed.ProductListsAction
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination.ProductListDetailDestinationArgs
import com.daldevio.subscriptions.SubscriptionsAction as SubscriptionNavigationAction
import unnamed.SubscriptionsBottomSheetType
import unnamed.SubscriptionsSheetNavigator
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.android.core.PendingView
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeDialogData
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import kotlin.reflect.KFunction1
import unnamed.GettingStartedPrompt
import unnamed.MainBottomNavigationBar
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import com.daldevio.autodetect.AutoPairingScreenComponent
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.topbar.rememberCollapsibleTopBarResizeState
import com.daldevio.designsystem.theme.ProvideTopBarContentOffset
import unnamed.UserInfoViewModel
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.components.topbar.CollapsibleTopBar
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.daldevio.android.minidiffusercompanion.MiniDiffuserCompanionList
import com.daldevio.android.minidiffusercompanion.MiniDiffuserCompanionScreenEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.designsystem.components.topbar.CollapsibleTopBarResizeState
import unnamed.DiffuserNavigation

/**
 * Two seconds, in milliseconds.
 */
const val PENDING_VIEWS_DELAY_IN_MILLIS = 2_000L

/**
 * Whether the Explore zone is ready: [isOnboardedState] is set and both
 * reveal flags of [homeUiState] are on.
 */
fun isExploreReady(
    isOnboardedState: State<Boolean>,
    homeUiState: State<BottomNavResolver>
): Boolean {
    // All three conditions must hold. For example, an onboarded user whose cover focus is revealed
    // but whose Explore spotlights are not yet revealed gets false.
    return isOnboardedState.value &&
            homeUiState.value.isHomeCoverFocusRevealed &&
            homeUiState.value.areExploreSpotlightsRevealed
}

/**
 * MainScreenContent passes the active diffusers count as isFavoriteCompanion, resetHint as
 * onPlayClick and showBottomSheet as onFindClicked. With two active diffusers, a tap resets the
 * hint, so the full companion list slides back in. With none, the tap opens the AddDiffuser sheet.
 */
@Composable
fun AnimatedVisibilityScope.AnimatedCompanionButton(
    isFavoriteCompanion: State<Int>,
    onPlayClick: () -> Unit,
    onFindClicked: (BottomSheetType) -> Unit,
    vm: MainViewModel,
    mainScreenAnalytics: MainScreenAnalyticsCoordinator
) {
    // A count above zero plays directly. Zero or less opens the add-diffuser sheet instead. The tap is
    // logged in both cases, after the action.
    val onItemClicked = {
        if (isFavoriteCompanion.value > 0) {
            onPlayClick()
        } else {
            onFindClicked(BottomSheetType.AddDiffuser)
        }
        vm.logEvent(MiniDiffuserCompanionPlayCompanionTapped(
            mainScreenAnalytics.getScreenEventOrDefault()
        ))
    }
    // The click lambda is rebuilt on each recomposition but reads isFavoriteCompanion.value at tap
    // time, so the branch follows the latest count.
    PlayCompanionButton.show(onItemClicked)
}

/**
 * Shows the scan prompt in the expanded top bar. MainScreenContent passes whether the Diffusers
 * page is shown as showPrompt, the diffusers count as favoriteDiffusersCount, the progress-loading
 * flag as pairingSheetState, and the state that gates AutoPairingScreenComponent as
 * isBottomSpaceExpanded.
 */
@Composable
fun AddDiffuserPrompt(
    showPrompt: Boolean,
    diffusersViewModel: MainViewModel,
    diffusersScreenEvent: DiffusersScreenEvent,
    autoPairingViewModel: AutoPairingViewModel,
    favoriteDiffusersCount: State<Int>,
    pairingSheetState: State<Boolean>,
    isBottomSpaceExpanded: MutableState<Boolean>
) {

    // The prompt appears only when showPrompt is true and the count is above zero. With zero
    // diffusers, or on any other tab, the slot stays empty.
    if (showPrompt && readIntState(favoriteDiffusersCount) > 0) {
        // Read during composition, so a change in this state recomposes the prompt with the new
        // flag.
        val isBottomSheetExpanded = pairingSheetState.value

        ScanPromptButton.show(isBottomSheetExpanded) {
            // The tap is logged first, then the sheet state is set to expanded, which makes
            // MainScreenContent compose AutoPairingScreenComponent, and only then does scanning
            // start.
            diffusersViewModel.logEvent(AddDiffuserTapped(diffusersScreenEvent))
            setSheetExpanded(isBottomSpaceExpanded, true)
            autoPairingViewModel.onScanButtonClicked()
        }

    }

}

/**
 * Hosts the tab pages. Each page index is rendered by renderMainTabPage with the same navigation
 * state, action sink and analytics callbacks, and only the page number differs.
 */
@Composable
fun MainContent(
    pagerState: PagerState,
    state: MainNavigationState,
    bottomBarNavUiState: BottomNavResolver,
    onContentAction: (MainAction) -> Unit,
    subscriptionsCoordinator: CoordinatorViewModel,
    onEvaluateExploreBadgeVisibility: () -> Unit,
    modifier: Modifier = Modifier,
    onReportScreenEvent: (BottomNavItem, DefaultScreenViewedEvent) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {

    val context = LocalContext.current

    // Rebuilt whenever the current page changes. If Explore is not among navBarItems, indexOf
    // returns -1, which never equals a page index, so the flag stays false.
    val isExploreTabSelected = remember(pagerState.currentPage) {
        derivedStateOf {
            val exploreMenuItemIdx = bottomBarNavUiState.navBarItems.indexOf(BottomNavItem.Explore)
            exploreMenuItemIdx == pagerState.currentPage
        }
    }

    // User scrolling is disabled, so pages change only through MainScreen's scrollToPage effects.
    // beyondViewportPageCount keeps up to three neighbouring pages on each side composed. The key
    // is the page index, so a page keeps its state only while its index stays the same.
    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        beyondViewportPageCount = 3,
        userScrollEnabled = false,
        key = { it }
    ) { page ->
        renderMainTabPage(
            bottomNavResolver = bottomBarNavUiState,
            onScreenViewed = onReportScreenEvent,
            navigationState = state,
            handleTabAction = onContentAction,
            handleScreenEvent = logEvent,
            context = context,
            openMarketDetails = onEvaluateExploreBadgeVisibility,
            coordinator = subscriptionsCoordinator,
            pagerState = isExploreTabSelected,
            pagerScope = this,
            page = page
        )
    }

}

/**
 * Identical to AddDiffuserPrompt except that it calls showDimmed. MainScreenContent uses it for
 * the top bar's collapsed state.
 */
@Composable
fun AddDiffuserPromptAlt(
    showPrompt: Boolean,
    diffusersViewModel: MainViewModel,
    diffusersScreenEvent: DiffusersScreenEvent,
    autoPairingViewModel: AutoPairingViewModel,
    favoriteDiffusersCount: State<Int>,
    pairingSheetState: State<Boolean>,
    isBottomSpaceExpanded: MutableState<Boolean>
) {

    // Same gate as the expanded prompt: showPrompt must be true and the count above zero.
    if (showPrompt && readIntState(favoriteDiffusersCount) > 0) {
        val isBottomSheetExpanded = pairingSheetState.value

        ScanPromptButton.showDimmed(isBottomSheetExpanded) {
            // Same order as the expanded prompt: log, expand the pairing state, then start the
            // scan.
            diffusersViewModel.logEvent(AddDiffuserTapped(diffusersScreenEvent))
            setSheetExpanded(isBottomSpaceExpanded, true)
            autoPairingViewModel.onScanButtonClicked()
        }

    }

}

/**
 * Adds two conditions to the Explore readiness checks: the gem must have been clicked and the
 * count must be above zero. A count of 0 hides the badge even when everything else is true.
 */
fun isBadgeVisible(
    isGemClicked: MutableState<Boolean>,
    homeUiState: State<BottomNavResolver>,
    isOnboardedState: State<Boolean>,
    isFavoriteCompanion: State<Int>
): Boolean {
    return isGemClicked.value && homeUiState.value.isHomeCoverFocusRevealed && isOnboardedState.value && isFavoriteCompanion.value > 0 && homeUiState.value.areExploreSpotlightsRevealed
}

/**
 * Wraps the chosen diffuser in a ToSetupDiffuser command. AutoPairingScreenComponent's first
 * callback uses it.
 */
fun onDiffuserSelected(
    onSelect: (NavigationCommand) -> Unit,
    diffuser: DiffuserModel
) {
    // The command goes to the caller's sink unchanged; in MainScreenContent that sink is onAction.
    onSelect(DiffuserNavAction.ToSetupDiffuser(diffuser))
}

@Composable
fun bottomBarModifier(
    modifier: Modifier,
    hazeState: HazeState,
    selectedTab: BottomNavItem,
    isOpen: Boolean,
    surfaceColor: Color
): Modifier {
    // Computed on both paths, so the bar background is drawn whether or not blur is applied.
    val brush = getBottomBarBrush(isOpen, surfaceColor)
    // Blur is applied only above API 31 and only on tabs other than Shop and Deliveries. The brush
    // is applied after hazeEffect, so it is drawn over the blurred backdrop.
    return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S && selectedTab != BottomNavItem.Shop && selectedTab != BottomNavItem.Deliveries) {
        modifier.hazeEffect(
            hazeState,
            HazeStyle(
                backgroundColor = surfaceColor,
                tint = HazeTint(Color.Transparent),
                blurRadius = PuraTheme.globalDimens.blurRadius20,
                noiseFactor = 0f
            )
        ).background(brush)
    } else {
        // Shop, Deliveries and API 31 and below use the background without blur
        modifier.background(brush)
    }
}

@Composable
fun getBottomBarBrush(isOpen: Boolean, surfaceColor: Color): Brush {
    // When closed, the brush is a flat gradient of the same color twice, which gives a solid fill.
    return if (isOpen) {
        val scrimBrushColor = surfaceColor.copy(
            alpha = 0.75f
        )
        val bottomBrushColor = surfaceColor.copy(
            alpha = 0.95f
        )
        // Above API 31 the blur sits underneath, so a mostly translucent scrim is enough. Below
        // that there is no blur, so the gradient runs from 95% opacity to the full surface color.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            // Scrim over the top 70%, turning more opaque towards the bottom edge
            Brush.verticalGradient(
                0f to scrimBrushColor,
                0.7f to scrimBrushColor,
                1f to bottomBrushColor,
            )
        } else {
            Brush.verticalGradient(
                listOf(
                    bottomBrushColor,
                    surfaceColor
                )
            )
        }
    } else {
        Brush.verticalGradient(listOf(surfaceColor, surfaceColor))
    }
}

/**
 * Applies the collapsed toolbar blur effect
 */
@Composable
fun collapsedToolbar(
    modifier: Modifier,
    hazeState: HazeState,
    surfaceColor: Color
): Modifier {
    // Despite its name, this value is the resulting Modifier, not a Brush.
    val brush = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
        // For collapsed toolbar, make it transparent so it's not visible - just use blur for content behind
        // This allows content to show through but with blur effect
        val transparentColor = Color.Transparent
        // The tint is the surface color at half opacity, laid over the blurred content behind the
        // collapsed bar.
        modifier
            .background(transparentColor) // Keep background transparent so content shows through
            .hazeEffect(
                hazeState,
                HazeStyle(
                    backgroundColor = surfaceColor,
                    tint = HazeTint(surfaceColor.copy(alpha = 0.5f)),
                    blurRadius = PuraTheme.globalDimens.blurRadius20,
                    noiseFactor = 0f
                )
            )
    } else {
        // Fallback - use gradient for collapsed state
        val gradientBrush = Brush.verticalGradient(
            colors = listOf(
                surfaceColor,
                surfaceColor.copy(
                    alpha = 0.95f
                )
            )
        )
        // Runs from the full surface color at the top to 95% opacity at the bottom.
        modifier.background(gradientBrush)
    }
    return brush
}

/**
 * Routes a subscription action to the matching bottom sheet, destination or bottom bar tab.
 */
fun handleSubscriptionNavigationAction(
    action: SubscriptionNavigationAction,
    sheetNavigator: SubscriptionsSheetNavigator,
    onNavigate: (MainDestination) -> Unit,
    onSelectBottomNavItem: (BottomNavItem) -> Unit,
) {
    // Actions that edit a subscription open a sheet through sheetNavigator. Details and list
    // detail push a MainDestination, and OpenShop only switches the bottom bar tab.
    when (action) {
        is SubscriptionNavigationAction.AddSubscription -> sheetNavigator.open(
            SubscriptionsBottomSheetType.AddSubscription(AddSubscriptionFlow.Start(action.request))
        )
        is SubscriptionNavigationAction.OpenSubscriptionDetails -> {
            val subscription = action.subscription
            // Order fields are copied into the destination at this moment, so the details screen
            // starts from this snapshot of the subscription.
            onNavigate(
                MainDestination.SubscriptionDetails(
                    action.subscriptionId,
                    subscription.order.addressId,
                    subscription.order.scheduledAt,
                    subscription.products,
                    subscription.order.status,
                )
            )
        }
        is SubscriptionNavigationAction.EditFrequency -> sheetNavigator.open(
            SubscriptionsBottomSheetType.EditShippingFrequency(
                EditShippingFrequencyFlowStep.EDIT_FREQUENCY,
                action.subscriptionId,
                action.frequency,
            )
        )
        is SubscriptionNavigationAction.EditShippingAddress -> {
            // The shipping-address, email, discount and reschedule sheets all take the order's id
            // or its addressId together with the field being edited.
            val order = action.subscription.order
            sheetNavigator.open(
                SubscriptionsBottomSheetType.EditShippingAddress(order.id, order.addressId, order.shippingAddress)
            )
        }
        is SubscriptionNavigationAction.EditEmail -> {
            val order = action.subscription.order
            sheetNavigator.open(
                SubscriptionsBottomSheetType.EditEmail(order.email, order.id, order.addressId)
            )
        }
        is SubscriptionNavigationAction.EditSubscription -> sheetNavigator.open(
            SubscriptionsBottomSheetType.EditSubscription(
                EditSubscriptionFlow.Edit(action.subscriptionId, action.option)
            )
        )
        is SubscriptionNavigationAction.ApplyDiscountCode -> {
            val subscription = action.subscription
            sheetNavigator.open(
                SubscriptionsBottomSheetType.DiscountCode(
                    action.subscriptionId,
                    subscription.order.addressId,
                    subscription.order.discountCodes.firstOrNull(),
                )
            )
        }
        is SubscriptionNavigationAction.RescheduleOrder -> {
            val subscription = action.subscription
            sheetNavigator.open(
                SubscriptionsBottomSheetType.RescheduleOrder(
                    RescheduleOrderFlow.Start,
                    action.subscriptionId,
                    subscription.order.addressId,
                    subscription.order.scheduledAt,
                )
            )
        }
        is SubscriptionNavigationAction.OpenSubscriptionSheet -> sheetNavigator.open(
            SubscriptionsBottomSheetType.SubscriptionSheet(action.subscriptionId)
        )
        // Matched by equality rather than by type, so OpenShop is a single object. It changes the
        // tab instead of opening a sheet.
        SubscriptionNavigationAction.OpenShop -> onSelectBottomNavItem(BottomNavItem.Shop)
        // The lists tab: a new list opens its sheet, a list its detail.
        is SubscriptionNavigationAction.Lists -> when (val lists = action.action) {
            is ProductListsAction.CreateList -> sheetNavigator.open(SubscriptionsBottomSheetType.CreateList(lists.existingNames))
            is ProductListsAction.OpenList -> onNavigate(MainDestination.ProductListDetail(ProductListDetailDestinationArgs(lists.list, lists.order)))
        }
    }
}

@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class, FlowPreview::class)
@Composable
fun MainScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    onPendingView: (PendingView?) -> Unit,
    mainViewModel: MainViewModel,
    authStateViewModel: AuthStateViewModel,
    subscriptionsCoordinator: CoordinatorViewModel = koinViewModel<SubscriptionsCoordinatorViewModel>(),
    autoPairingViewModel: AutoPairingViewModel = koinViewModel(),
    dynamicExperimentViewModel: DynamicExperimentViewModel = koinViewModel(parameters = { parametersOf(null) }),
    analyticsCoordinator: MainScreenAnalyticsCoordinator = koinInject(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each
    // value below is the latest emission from a view model flow.
    val localDensity = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val initialTabPosition = mainViewModel.initialTabPosition.collectAsStateWithLifecycle()
    val bottomBarNavUiState = mainViewModel.bottomNavBarUiState.collectAsStateWithLifecycle()
    val selectedTab = mainViewModel.selectedTab.collectAsStateWithLifecycle()
    val diffusersCount = mainViewModel.diffusersCount.collectAsStateWithLifecycle()
    val activeDiffusersCount = mainViewModel.activeDiffusersCount.collectAsStateWithLifecycle()
    val homeDiffusersCount = mainViewModel.homeDiffusersCount.collectAsStateWithLifecycle()
    val networkConnected = mainViewModel.isNetworkConnected.collectAsStateWithLifecycle()
    val detectedNewFragranceData = mainViewModel.detectedNewFragranceData.collectAsStateWithLifecycle()
    val pendingView = mainViewModel.pendingView.collectAsStateWithLifecycle()
    val pendingDeeplink = mainViewModel.pendingDeeplink.collectAsStateWithLifecycle()
    // Plain remember resets these flags when MainScreen leaves composition. introductionMessage is
    // the state that gates the auto pairing component, and showDefaultSurvey draws the full-screen
    // blur overlay.
    val introductionMessage = remember { mutableStateOf(false) }
    val authStateViewModelState = authStateViewModel.authState.collectAsStateWithLifecycle()
    val showDefaultSurvey = remember { mutableStateOf(false) }
    val isProgressLoading = remember { mutableStateOf(false) }
    // Despite its name, this holds the bottom bar's measured height in pixels. MainScreenScaffold
    // writes it from onGloballyPositioned, and MainScreenContent turns it back into dp for the fab
    // area's minimum height.
    val scrollPositionChanged = remember { mutableIntStateOf(0) }

    // Each function reference is wrapped so that callers reading .value at call time reach the
    // current mainViewModel without restarting effects or remembered lambdas that hold the State.
    val onTabItemSelected = rememberUpdatedState(mainViewModel::onTabItemSelected)
    val enablePullToRefresh = rememberUpdatedState(mainViewModel::enablePullToRefresh)
    val disablePullToRefresh = rememberUpdatedState(mainViewModel::disablePullToRefresh)
    val processMainDeepLinkAction = rememberUpdatedState(mainViewModel::processMainDeepLinkAction)
    // Created once, so the same event instance keys the navigationState remember in
    // MainScreenContent and does not rebuild it on every recomposition.
    val defaultScreenEvent = remember { DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2) }

    // The starting page is the resolver's index for the initial tab. pageCount is a lambda, so the
    // pager rereads the item count whenever the resolver changes.
    val pagerState = rememberPagerState(
        initialPage = bottomBarNavUiState.value.indexOf(initialTabPosition.value),
        pageCount = { bottomBarNavUiState.value.navBarItems.size })
    // Survives configuration changes. It starts as Diffusers until the effect below replaces it
    // with the item at the selected tab's index.
    val selectedNavItem = rememberSaveable { mutableStateOf<BottomNavItem>(BottomNavItem.Diffusers) }
    val pagerTabsCurrentState = remember(selectedNavItem.value) {
        derivedStateOf { selectedNavItem.value == BottomNavItem.Diffusers }
    }
    // True only on the Diffusers tab while the resolver says the bar is visible. It is passed on
    // as the mini play fab visibility.
    val isBottomBarShown = remember(pagerTabsCurrentState.value, bottomBarNavUiState.value) {
        derivedStateOf { pagerTabsCurrentState.value && bottomBarNavUiState.value.isVisible }
    }
    val isHintDismissed = rememberSaveable { mutableStateOf(false) }
    // Worked case: not dismissed, bar visible, Diffusers tab, three active diffusers gives true.
    // After dismissHint runs it is false, and resetHint makes it true again. Dismissal is
    // saveable, so it survives configuration changes.
    val showHint = remember(
        isHintDismissed.value,
        bottomBarNavUiState.value.isVisible,
        pagerTabsCurrentState.value,
        activeDiffusersCount.value,
    ) {
        derivedStateOf {
            !isHintDismissed.value && bottomBarNavUiState.value.isVisible &&
                pagerTabsCurrentState.value && activeDiffusersCount.value > 0
        }
    }
    val dismissHint = { isHintDismissed.value = true }
    val resetHint = { isHintDismissed.value = false }
    val onProgressLoadingChanged = { isLoading: Boolean -> isProgressLoading.value = isLoading }

    // Latest selected tab, read when the tabs change without restarting the effect on tab changes
    val updatedSelectedTab = rememberUpdatedState(selectedTab.value)
    // Runs again only when the resolver changes, for example when a tab is added or removed, and
    // keeps the pager on the same tab at its new index.
    LaunchedEffect(bottomBarNavUiState.value) {
        pagerState.scrollToPage(bottomBarNavUiState.value.indexOf(updatedSelectedTab.value))
    }
    LaunchedEffect(
        selectedTab.value,
        bottomBarNavUiState.value,
    ) {
        // When either the tab or the resolver changes, this scrolls the pager, tells analytics,
        // and sets selectedNavItem to the resolver's item at that index. Entering Subscriptions
        // also asks the coordinator to reload.
        val tabIndex = bottomBarNavUiState.value.indexOf(selectedTab.value)
        pagerState.scrollToPage(tabIndex)
        analyticsCoordinator.updateSelectedTab(selectedTab.value)
        selectedNavItem.value = bottomBarNavUiState.value.itemAt(
            tabIndex
        )
        if (selectedNavItem.value == BottomNavItem.Subscriptions) {
            subscriptionsCoordinator.requestReload()
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is set up again if the owner changes. The
    // scope is handed over so LifecycleObserverEffect can return the dispose result.
    DisposableEffect(lifecycleOwner) {
        LifecycleObserverEffect(
            lifecycleOwner,
            autoPairingViewModel,
            mainViewModel,
            dynamicExperimentViewModel,
            analyticsCoordinator,
            this,
        )
    }

    val scope = rememberCoroutineScope()
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        true,
    )

    val currentBottomSheetType = remember { mutableStateOf<BottomSheetType?>(null) }
    // Sheet state changes are debounced by one second. The type is cleared only after the sheet
    // has stayed Hidden that long and both its current and target values are Hidden, so the
    // corners and gesture setting keep the old type through the hide animation.
    LaunchedEffect(bottomSheetState) {
        // Clears the sheet type once the sheet has settled hidden
        val resetBottomSheetType = {
            if (bottomSheetState.modalBottomSheetState.currentValue == ModalBottomSheetValue.Hidden
                && bottomSheetState.targetValue == ModalBottomSheetValue.Hidden
                && bottomSheetState.isHidden()
            ) {
                currentBottomSheetType.value = null
            }
        }
        // onCompletion also runs the check when collection ends, for example when the effect is
        // cancelled, so a sheet that was already hidden does not keep a stale type.
        snapshotFlow { bottomSheetState.modalBottomSheetState.currentValue }
            .debounce(1.seconds)
            .onCompletion { resetBottomSheetType() }
            .collectLatest { resetBottomSheetType() }
    }
    // Waits 350 ms after hide, so a replacement sheet is not shown while the previous one is still
    // animating out.
    val hideBottomSheetWaitingForAnimation: suspend () -> Unit = {
        bottomSheetState.hide()
        delay(350L)
    }
    val closeBottomSheet: () -> Unit = {
        scope.launch { hideBottomSheetWaitingForAnimation() }
    }
    // The type is set before show, so the sheet content and the corner shape belong to the new
    // type on the first frame it appears.
    val showBottomSheet: (BottomSheetType) -> Unit = { type ->
        currentBottomSheetType.value = type
        bottomSheetState.show()
    }
    // Hides the current sheet, waits for the delay, then shows the new type, all in one coroutine
    // so the steps run in order.
    val replaceBottomSheet: (BottomSheetType) -> Unit = { type ->
        scope.launch {
            hideBottomSheetWaitingForAnimation()
            showBottomSheet(type)
        }
    }
    // Remembered once, so the navigator keeps the lambdas from the first composition. Those
    // lambdas write only to remembered state and the remembered coroutine scope.
    val sheetNavigator = remember {
        BottomSheetNavigator(
            onChangeBottomSheetType = { showBottomSheet(it) },
            onReplaceBottomSheetType = { replaceBottomSheet(it) },
            onCloseBottomSheet = closeBottomSheet,
        )
    }
    val snackBarHostState = remember { SnackbarHostState() }
    // collectLatest cancels the snackbar call still in progress when a newer message arrives, so
    // only the latest message keeps showing.
    LaunchedEffect(subscriptionsCoordinator.snackbarsFlow) {
        subscriptionsCoordinator.snackbarsFlow.collectLatest {
            showSnackbarState(snackBarHostState, it)
        }
    }

    val cellularSettingsScreen = remember { mutableStateOf<BottomNavItem?>(null) }
    // Copies the currently selected tab into cellularSettingsScreen. The sheet content receives
    // both, and MainAction.Done triggers this through onDone.
    val saveSelectedTab = { cellularSettingsScreen.value = selectedTab.value }
    val fragranceRuntimeDialogData = remember { mutableStateOf<FragranceRuntimeDialogData?>(null) }

    // Back is intercepted while a sheet is visible or when the pager is not on Diffusers. On the
    // Diffusers page with no sheet, the handler is disabled and back passes to the next handler.
    val shouldHandleBack = bottomSheetState.isVisible() ||
        pagerState.currentPage != bottomBarNavUiState.value.indexOf(BottomNavItem.Diffusers)
    BackHandler(
        enabled = shouldHandleBack,
        onBack = {
            if (bottomSheetState.isVisible()) {
                closeBottomSheet()
            } else {
                scope.launch { mainViewModel.onTabItemSelected(BottomNavItem.Diffusers) }
            }
        }
    )

    // FullScreen sheets get square top corners. Every other sheet type, including none, gets the
    // extra-large rounded corners.
    val pagerCorners = if (currentBottomSheetType.value is BottomSheetType.FullScreen) {
        RoundedCornerShape(
            topStart = dimensionResource(R.dimen.corner_radius_none),
            topEnd = dimensionResource(R.dimen.corner_radius_none),
        )
    } else {
        RoundedCornerShape(
            topStart = dimensionResource(R.dimen.corner_radius_x_x_xlarge),
            topEnd = dimensionResource(R.dimen.corner_radius_x_x_xlarge),
        )
    }
    val sheetGesturesEnabled = isSheetGesturesEnabled(currentBottomSheetType.value)

    val hazeState = remember { HazeState() }

    // The sheet layout is composed first and the blur overlay after it, so the overlay is drawn on
    // top of the sheet and of the screen.
    Box(modifier = Modifier.fillMaxSize()) {

        ModalBottomSheetLayout(
            sheetContent = {
                BottomSheetContent(
                    closeBottomSheet,
                    onNavigationCommand,
                    onTabItemSelected,
                    selectedNavItem,
                    processMainDeepLinkAction,
                    saveSelectedTab,
                    mainViewModel,
                    autoPairingViewModel,
                    currentBottomSheetType,
                    cellularSettingsScreen,
                    introductionMessage,
                    fragranceRuntimeDialogData,
                    sheetNavigator,
                    subscriptionsCoordinator,
                )
            },
            sheetState = bottomSheetState,
            sheetShape = pagerCorners,
            sheetGesturesEnabled = sheetGesturesEnabled,
            content = {
                MainScreenScaffold(
                    pagerState,
                    bottomBarNavUiState,
                    diffusersCount,
                    mainViewModel,
                    showBottomSheet,
                    hazeState,
                    localDensity,
                    selectedNavItem,
                    isProgressLoading,
                    onTabItemSelected,
                    networkConnected,
                    scrollPositionChanged,
                    snackBarHostState,
                ) { paddingValues, bottomColor, isDiffusersPage ->
                    MainScreenContent(
                        event = defaultScreenEvent,
                        viewModel = mainViewModel,
                        onAction = onNavigationCommand,
                        playFabVisibleState = showHint,
                        miniPlayFabVisibleState = isBottomBarShown,
                        retryActionState = enablePullToRefresh,
                        refreshActionState = disablePullToRefresh,
                        pairingState = authStateViewModelState,
                        diffuserListActionState = pendingDeeplink,
                        pagerState = pagerState,
                        backgroundBrush = hazeState,
                        toolbarColorValue = bottomColor,
                        autoPairingState = homeDiffusersCount,
                        autoPairingViewModel = autoPairingViewModel,
                        dynamicExperimentViewModel = dynamicExperimentViewModel,
                        navigationHostState = processMainDeepLinkAction,
                        onNavigate = showBottomSheet,
                        authStateViewModel = authStateViewModel,
                        authState = onTabItemSelected,
                        sheetState = sheetNavigator,
                        onDismissSheet = saveSelectedTab,
                        sheetController = subscriptionsCoordinator,
                        coordinator = analyticsCoordinator,
                        homeState = bottomBarNavUiState,
                        onHomeAction = onProgressLoadingChanged,
                        sheetExpandedState = introductionMessage,
                        subscriptionsSheetState = showDefaultSurvey,
                        density = localDensity,
                        playFabHeight = screenWidth,
                        bottomInsetPx = scrollPositionChanged,
                        onPlayFabClick = dismissHint,
                        miniPlayFabState = activeDiffusersCount,
                        onMiniPlayFabClick = resetHint,
                        isLargeScreen = isDiffusersPage,
                        bottomNavItemState = diffusersCount,
                        diffusersState = isProgressLoading,
                        pendingViewState = pendingView,
                        onPendingAction = onPendingView,
                        detectedSmartVialState = detectedNewFragranceData,
                        contentPadding = paddingValues,
                    )
                }
            },
        )
        if (showDefaultSurvey.value) {
            // hazeEffect blurs whatever was marked with hazeSource, which is the tab content in
            // MainScreenInnerContent, and tints it with the black_alpha_40 color to dim it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .hazeEffect(hazeState, style = HazeStyle(
                        backgroundColor = Color.Black,
                        tint = HazeTint(colorResource(R.color.black_alpha_40)),
                        blurRadius = PuraTheme.globalDimens.blurRadius20,
                        noiseFactor = 0.0f,
                    ))
            )
        }
    }
    // Read once into a local, so the expected hours come from the same non-null value that was
    // checked. Dismissing sets the state to null, which removes the dialog.
    val runtimeHomeDialogData = fragranceRuntimeDialogData.value
    if (runtimeHomeDialogData != null) {
        FragranceRuntimeKeyDialog(
            DiffuserType.HOME,
            { fragranceRuntimeDialogData.value = null },
            runtimeHomeDialogData.expectedHours,
        )
    }
}

/**
 * Main scaffold: bottom navigation bar, snackbar host and the screen content.
 * [content] receives the scaffold padding, the bottom bar color and whether the diffusers page is shown.
 */
@Composable
internal fun MainScreenScaffold(
  pagerState: PagerState,
  navResolverState: State<BottomNavResolver>,
  themeModeState: State<Int>,
  mainViewModel: MainViewModel,
  onSheetRequest: (BottomSheetType) -> Unit,
  backgroundBrush: HazeState,
  density: Density,
  selectedNavItemState: MutableState<BottomNavItem>,
  isSurveyShownState: MutableState<Boolean>,
  onNavItemSelectState: State<KFunction1<BottomNavItem, Unit>>,
  showBarState: State<Boolean>,
  bottomBarHeightState: MutableIntState,
  snackbarHostState: SnackbarHostState,
  content: @Composable (PaddingValues, Color, Boolean) -> Unit,
) {
  // Reading currentPage here recomposes the scaffold on every page change, which updates the bar
  // color and the isDiffusersPage flag.
  val currentPage = pagerState.currentPage
  val isDiffusersPage = currentPage == navResolverState.value.navBarItems.indexOf(BottomNavItem.Diffusers)
  val bottomColor = if (isDiffusersPage) {
    // MainScreen passes the diffusers count here. On the Diffusers page, 0 gives white and any
    // other count gives the splash background. Every other page is white.
    when (themeModeState.value) {
      0 -> colorResource(id = R.color.white)
      else -> colorResource(id = R.color.bg_splash_screen)
    }
  } else {
    colorResource(id = R.color.white)
  }

  Scaffold(
    modifier = Modifier.fillMaxSize(),
    bottomBar = {
      Column {
        // The getting-started prompt appears only on the Diffusers tab, when the timed manager
        // allows it and isSurveyShownState is false. MainScreen passes its progress-loading flag
        // as that state.
        if (selectedNavItemState.value == BottomNavItem.Diffusers) {
          if (mainViewModel.timedGettingStartedWithPuraUIManager.shouldShow() && !isSurveyShownState.value) {
            GettingStartedPrompt { onSheetRequest(BottomSheetType.GettingStartedWithPuraContents(showFooter = true)) }
          }
        }
        // onNavItemSelectState.value is read during composition, so the bar calls the function
        // reference that was current at the last recomposition.
        MainBottomNavigationBar(
          navResolverState.value,
          selectedNavItemState.value,
          onNavItemSelectState.value,
          bottomBarModifier(
              Modifier,
              backgroundBrush,
              selectedNavItemState.value,
              showBarState.value,
              bottomColor
            )
            .onGloballyPositioned { cords ->
              // Keep the measured bottom bar height in pixels
              bottomBarHeightState.intValue = density.run { cords.size.height }
            },
        )
      }
    },
    snackbarHost = {
      SnackbarHost(
        hostState = snackbarHostState,
        snackbar = { snackbarData -> Snackbar(snackbarData) },
      )
    },
    contentWindowInsets = WindowInsets(0),
    content = { paddingValues ->
      content(paddingValues, bottomColor, isDiffusersPage)
    },
  )
}

/*
 * Scaffold content of the main screen: the navigation content under the collapsible
 * top bar, the play fab and mini play fab, the tabs pager, the auto pairing component,
 * the pending view overlay, the smart vial handler and the bottom sheet message handler.
 */
@Composable
fun MainScreenContent(
  event: DiffusersScreenEvent,
  viewModel: MainViewModel,
  onAction: (NavigationCommand) -> Unit,
  playFabVisibleState: State<Boolean>,
  miniPlayFabVisibleState: State<Boolean>,
  retryActionState: State<() -> Unit>,
  refreshActionState: State<() -> Unit>,
  pairingState: State<UserInfoViewModel>,
  diffuserListActionState: State<MainDLAction?>,
  pagerState: PagerState,
  backgroundBrush: HazeState,
  toolbarColorValue: Color,
  autoPairingState: State<Int>,
  autoPairingViewModel: AutoPairingViewModel,
  dynamicExperimentViewModel: DynamicExperimentViewModel,
  navigationHostState: State<(MainDLAction?) -> Unit>,
  onNavigate: (BottomSheetType) -> Unit,
  authStateViewModel: AuthStateViewModel,
  authState: State<(BottomNavItem) -> Unit>,
  sheetState: BottomSheetNavigator,
  onDismissSheet: () -> Unit,
  sheetController: CoordinatorViewModel,
  coordinator: MainScreenAnalyticsCoordinator,
  homeState: State<BottomNavResolver>,
  onHomeAction: (Boolean) -> Unit,
  sheetExpandedState: MutableState<Boolean>,
  subscriptionsSheetState: MutableState<Boolean>,
  density: Density,
  playFabHeight: Dp,
  bottomInsetPx: MutableIntState,
  onPlayFabClick: () -> Unit,
  miniPlayFabState: State<Int>,
  onMiniPlayFabClick: () -> Unit,
  isLargeScreen: Boolean,
  bottomNavItemState: State<Int>,
  diffusersState: State<Boolean>,
  pendingViewState: State<PendingView?>,
  onPendingAction: (PendingView?) -> Unit,
  detectedSmartVialState: State<DetectedSmartVialData?>,
  contentPadding: PaddingValues
) {
  // MainScreen passes showHint and isBottomBarShown here. If neither fab can show, the bottom
  // padding is zero. Otherwise padding50 leaves room for a fab.
  val bottomPadding = if (!readBooleanState(playFabVisibleState) && !readBooleanState(miniPlayFabVisibleState)) {
    PuraTheme.globalDimens.paddingNone
  } else {
    PuraTheme.globalDimens.padding50
  }
  val direction = LayoutDirection.Ltr
  // Keeps the scaffold's side and top padding but replaces the bottom, so content is not inset by
  // the bottom bar height and can run under the bar.
  val values = PaddingValues(
    contentPadding.calculateLeftPadding(direction),
    contentPadding.calculateTopPadding(),
    contentPadding.calculateRightPadding(direction),
    bottomPadding
  )

  // The two arguments are MainScreen's enable and disable pull-to-refresh functions, read from
  // their State wrappers at this composition.
  @Suppress("UNCHECKED_CAST")
  val topBarState = rememberCollapsibleTopBarResizeState(
    retryActionState.value,
    refreshActionState.value
  )

  val pairing = readPairingState(pairingState)
  val diffuserListAction = readDiffuserListAction(diffuserListActionState)
  // The navigation state is rebuilt only when the pairing value, the deep link action or the event
  // changes. Otherwise tab pages keep the same MainNavigationState instance.
  val navigationState = remember(pairing, diffuserListAction, event) {
    MainNavigationState(readPairingState(pairingState), readDiffuserListAction(diffuserListActionState), event)
  }

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(PuraTheme.colors.background)
  ) {
    ProvideTopBarContentOffset(topBarState) {
      MainScreenInnerContent(
        pagerState,
        navigationState,
        autoPairingViewModel,
        viewModel,
        dynamicExperimentViewModel,
        onAction,
        navigationHostState,
        onNavigate,
        authStateViewModel,
        authState,
        sheetState,
        onDismissSheet,
        sheetController,
        backgroundBrush,
        topBarState,
        values,
        coordinator,
        homeState,
        onHomeAction,
        sheetExpandedState,
        subscriptionsSheetState
      )
    }

    Box(
      modifier = Modifier.matchParentSize(),
      contentAlignment = Alignment.BottomCenter
    ) {
      // Width the full companion slides, in pixels. MainScreen passes the screen width as
      // playFabHeight. For example, a 400 dp screen with a 56 dp mini fab at density 2 gives (400
      // - 56) * 2 = 688 px.
      val miniFabSize = dimensionResource(R.dimen.mini_diffuser_companion_play_fab_size)
      // Horizontal distance the play fab slides when it enters or leaves.
      val slideOffsetPx = with(LocalDensity.current) { (playFabHeight - miniFabSize).toPx() }

      Box(
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = miniFabSize + with(density) { bottomInsetPx.intValue.toDp() } + PuraTheme.globalDimens.padding32)
      ) {
        AnimatedVisibility(
          visible = readBooleanState(playFabVisibleState),
          modifier = Modifier.fillMaxWidth(),
          enter = slideInHorizontally(initialOffsetX = { truncateEnterOffset(slideOffsetPx, it) }),
          exit = slideOutHorizontally(
            tween(durationMillis = 350, easing = FastOutLinearInEasing),
            { truncateExitOffset(slideOffsetPx, it) }
          ) + fadeOut(tween(250)) + scaleOut(
            targetScale = 0.95f,
            transformOrigin = TransformOrigin(1.0f, 0.5f)
          )
        ) {
          AnimatedMiniCompanionContent(coordinator, onPlayFabClick, onAction)
        }

        Box(
          modifier = Modifier
            .fillMaxWidth()
            .padding(end = PuraTheme.globalDimens.paddingSmall)
            .padding(top = PuraTheme.globalDimens.paddingNormal),
          contentAlignment = Alignment.BottomEnd
        ) {
          AnimatedVisibility(
            visible = readBooleanState(miniPlayFabVisibleState) && !readBooleanState(playFabVisibleState),
            enter = scaleIn(tween(durationMillis = 300, easing = FastOutSlowInEasing), initialScale = 0.2f),
            exit = fadeOut(),
            label = "PlayMiniFab"
          ) {
            AnimatedCompanionButton(miniPlayFabState, onMiniPlayFabClick, onNavigate, viewModel, coordinator)
          }
        }
      }
    }

    // Each page change resets the top bar height, so a new tab starts from whatever height
    // resetTopBarHeight sets.
    LaunchedEffect(pagerState.currentPage) {
      resetTopBarHeight(topBarState)
    }

    // The collapsible top bar carries the shown tab's title; the add-diffuser prompt sits on its
    // right, dimmed once the bar has collapsed.
    CollapsibleTopBar(
      title = stringResource(readHomeState(homeState).itemAt(pagerState.currentPage).titleId),
      topBarResizeState = topBarState,
      modifier = collapsedToolbar(Modifier, backgroundBrush, toolbarColorValue),
      rightButtonInExpandedState = {
        AddDiffuserPrompt(
          isLargeScreen,
          viewModel,
          event,
          autoPairingViewModel,
          bottomNavItemState,
          diffusersState,
          sheetExpandedState
        )
      },
      rightButtonInCollapsedState = {
        AddDiffuserPromptAlt(
          isLargeScreen,
          viewModel,
          event,
          autoPairingViewModel,
          bottomNavItemState,
          diffusersState,
          sheetExpandedState
        )
      }
    )

    // Set to expanded by the scan prompts and MainAction.ScanClicked. The component receives the
    // diffusers count and two selection callbacks.
    if (isSheetExpanded(sheetExpandedState)) {
      AutoPairingScreenComponent(
        readIntState(bottomNavItemState),
        { diffuserModel -> onDiffuserSelected(onAction, diffuserModel) },
        { diffuserData, deviceBleMacAddress ->
          onDiffuserSelected(viewModel, onAction, autoPairingState, diffuserData, deviceBleMacAddress)
        }
      )
    }
  }

  // Read once, so the host and the lambda see the same pending view. The lambda calls
  // handlePendingView only when that value is not null.
  val pendingView = readPendingView(pendingViewState)
  PendingViewHost(
    onAction,
    viewModel,
    autoPairingViewModel,
    onPendingAction,
    sheetExpandedState,
    pendingView,
    { pendingView?.let { handlePendingView(viewModel, it) } }
  )

  // The detected vial is read from state each composition. Bay taps become navigation through
  // onAction, and handled flags go back to the view model.
  NewSmartVialHandler(
    readDetectedSmartVial(detectedSmartVialState),
    { diffuserId, bayType -> dispatchDiffuserBayTapped(onAction, diffuserId, bayType) },
    { handled -> setSmartVialHandled(viewModel, handled) },
    logEventReference(viewModel)
  )
  ViewModelBottomSheetMessageHandler(viewModel)
}

/**
 * Number of tabs in the current resolver, which is also the pager's page count.
 */
fun bottomNavItemCount(homeState: State<BottomNavResolver>): Int = readHomeState(homeState).navBarItems.size

@Composable
fun MainScreenInnerContent(
    pagerState: PagerState,
    navigationState: MainNavigationState,
    autopairingViewModel: AutoPairingViewModel,
    mainViewModel: MainViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    onRouteRequested: (NavigationCommand) -> Unit,
    topBarOnClick: State<(MainDLAction?) -> Unit>,
    onStandardSelect: (BottomSheetType) -> Unit,
    authStateViewModel: AuthStateViewModel,
    onEventSecondaryHandler: State<(BottomNavItem) -> Unit>,
    navigator: BottomSheetNavigator,
    onDone: () -> Unit,
    coordinatorViewModel: CoordinatorViewModel,
    backgroundBrush: HazeState,
    topbarResize: CollapsibleTopBarResizeState,
    paddingValues: PaddingValues,
    screenName: MainScreenAnalyticsCoordinator,
    homeState: State<BottomNavResolver>,
    onNavigate: (Boolean) -> Unit,
    isBottomSheetExpanded: MutableState<Boolean>,
    isMainDialogShown: MutableState<Boolean>,
) {
    // Read once per composition and passed to MainContent as the tab layout.
    val resolver = readHomeState(homeState)

    // Remembered against most callbacks. topBarOnClick and onEventSecondaryHandler are States read
    // at call time, so deep links and tab selections reach the current function even when this
    // lambda is reused.
    val mainActionDispatcher: (MainAction) -> Unit = remember(
        autopairingViewModel,
        mainViewModel,
        dynamicExperimentViewModel,
        onRouteRequested,
        topBarOnClick,
        onStandardSelect,
        authStateViewModel,
        onEventSecondaryHandler,
        navigator,
        onDone,
    ) {
        { action: MainAction ->
            when (action) {
                MainAction.ScanClicked -> {
                    // Same order as the scan prompts: expand the pairing state first, then start
                    // scanning.
                    setSheetExpanded(isBottomSheetExpanded, true)
                    autopairingViewModel.onScanButtonClicked()
                }
                is MainAction.ToggleAction -> {
                    // In MainScreen this sets the progress-loading flag. That flag also hides the
                    // getting-started prompt and becomes the scan prompt's expanded flag.
                    onNavigate(action.value)
                }
                is MainAction.BottomNavVisibility -> {
                    mainViewModel.changeBottomNavBarVisibility(action.value)
                }
                is MainAction.BayLongPress -> {
                    // The state passed in is MainScreen's showDefaultSurvey, which draws the
                    // full-screen blur overlay while it is true.
                    setScanDialogShown(isMainDialogShown, action.value)
                }
                is MainAction.DynamicExperiment -> {
                    dynamicExperimentViewModel.dispatcherViewAction(action.value)
                }
                is MainAction.Navigate -> {
                    onRouteRequested(action.value)
                }
                is MainAction.DeepLink -> {
                    topBarOnClick.value.invoke(action.value)
                }
                is MainAction.ShowBottomSheet -> {
                    onStandardSelect(action.value)
                }
                MainAction.SignOut -> {
                    authStateViewModel.signOut()
                }
                is MainAction.SelectTab -> {
                    // In MainScreen this is the view model's tab selection. The selectedTab effect
                    // then scrolls the pager and updates selectedNavItem.
                    onEventSecondaryHandler.value.invoke(action.value)
                }
                MainAction.Done -> {
                    // In MainScreen onDone saves the current tab into cellularSettingsScreen.
                    onDone()
                }
            }
        }
    }

    // Passed to MainContent as the Explore badge evaluation callback and remembered per view
    // model, so pages get a stable reference.
    val onRefresh: () -> Unit = remember(mainViewModel) { evaluateExploreBadgeVisibilityHandler(mainViewModel) }

    // The haze source comes before padding, so the whole area is blurred behind the bars while the
    // content is inset. nestedScroll lets scrolling inside collapse the top bar.
    val modifier = Modifier
        .hazeSource(backgroundBrush)
        .fillMaxSize()
        .nestedScroll(topbarResize.nestedScrollConnection)
        .padding(paddingValues)

    // Screen-view reporting and event logging are remembered per coordinator and per view model,
    // so MainContent does not receive new lambdas on each recomposition.
    val onTrayClicked = remember(screenName) { reportScreenHandler(screenName) }

    val onViewAction = remember(mainViewModel) { logEventHandler(mainViewModel) }

    MainContent(
        pagerState,
        navigationState,
        resolver,
        mainActionDispatcher,
        coordinatorViewModel,
        onRefresh,
        modifier,
        onTrayClicked,
        onViewAction,
    )
}

/**
 * Creates a fresh state holding Diffusers. Each call gives a separate state object.
 */
fun initialBottomNavItemState(): MutableState<BottomNavItem> =
    mutableStateOf<BottomNavItem>(BottomNavItem.Diffusers)

fun selectedBottomNavItem(state: MutableState<BottomNavItem>): BottomNavItem = state.value

/**
 * Writes the item into the given state, and readers of that state recompose.
 */
fun setSelectedBottomNavItem(state: MutableState<BottomNavItem>, item: BottomNavItem) {
    state.value = item
}

// The size argument is ignored; only the offset is truncated.
fun truncateEnterOffset(offset: Float, size: Int): Int = offset.toInt()

/**
 * Same truncation as the enter offset: toInt rounds toward zero, so 688.9 px becomes 688.
 */
fun truncateExitOffset(offset: Float, size: Int): Int = offset.toInt()

/**
 * Reads the state three times and returns true for Explore, Settings or Subscriptions. For
 * example, Diffusers gives false.
 */
fun isExploreSettingsOrSubscriptionsSelected(state: MutableState<BottomNavItem>): Boolean =
    selectedBottomNavItem(state) == BottomNavItem.Explore ||
        selectedBottomNavItem(state) == BottomNavItem.Settings ||
        selectedBottomNavItem(state) == BottomNavItem.Subscriptions

/**
 * Reading through this helper during composition still subscribes the caller to the state.
 */
fun readBooleanState(state: State<Boolean>): Boolean = state.value

@Composable
fun AnimatedVisibilityScope.AnimatedMiniCompanionContent(
    screenName: MainScreenAnalyticsCoordinator,
    onDismiss: () -> Unit,
    onEventHandler: (NavigationCommand) -> Unit,
){
    // Read again on every recomposition, so the list receives the coordinator's current event or
    // its default.
    val screenEventOrDefault: DefaultScreenViewedEvent = screenName.getScreenEventOrDefault()
    // Remembered against the two callbacks, so the list keeps the same handler until one of them
    // changes. In MainScreen onDismiss is dismissHint, so Dismiss hides the companion.
    val onEvent: (MiniDiffuserCompanionScreenEvent) -> Unit = remember(onDismiss, onEventHandler) {
        { event -> handleMiniCompanionEvent(onDismiss, onEventHandler, event) }
    }
    MiniDiffuserCompanionList(screenEventOrDefault, onEvent)
}

/**
 * The when must cover every event subtype, so a new subtype fails to compile until it is handled
 * here. Dismiss calls action; every other event becomes the diffuser navigation command passed to value.
 */
fun handleMiniCompanionEvent(
    action: () -> Unit,
    value: (NavigationCommand) -> Unit,
    v: MiniDiffuserCompanionScreenEvent
): Unit = when (v){
    is MiniDiffuserCompanionScreenEvent.Dismiss ->
        action()
    is MiniDiffuserCompanionScreenEvent.CarDiffuserSelected ->
        DiffuserNavigation.NavigateToCarDiffuserControl(v.diffuserId, v.diffuserVersion, null).let(value)
    is MiniDiffuserCompanionScreenEvent.DiffuserSelected ->
        DiffuserNavigation.NavigateToFragranceControl(v.diffuserId, v.diffuserModel, v.bayType).let(value)
    is MiniDiffuserCompanionScreenEvent.EmptyBay ->
        DiffuserNavigation.NavigateToSwapScent(v.diffuserId, v.bayType).let(value)
}
