/*
 * Connects the main screen's pager, bottom sheet and pending prompts to the actions and view
 * models behind them. Each pager page is resolved to a bottom-nav item, and its screen reports
 * intents back through one handleTabAction callback as MainAction values, with small dispatch
 * helpers wrapping each action kind. Diffuser list events become analytics events plus navigation
 * or sheet actions. One shared MutableState<BottomSheetType?> holds the sheet: its type is set
 * before the sheet is shown, BottomSheetContent picks content from it, and predicates decide
 * showing, dragging and refresh per type. Lifecycle events start and stop the view models, and
 * most pending views run once and are then dismissed.
 */
package com.daldevio.android.main

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.daldevio.android.diffuserlist.DiffusersScreen
import com.daldevio.android.discover.ExploreScreen
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.android.settings.main.SettingsScreen
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.designsystem.components.ContentPaddingBehindTopBar
import com.daldevio.designsystem.theme.LocalTopBarContentOffset
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.EdgeToEdgeScreenWrapper
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.subscriptions.SubscriptionsScreen
import unnamed.BottomNavResolver
import unnamed.CoordinatorViewModel
import unnamed.DiffuserRoute
import com.daldevio.android.R
import androidx.compose.ui.unit.coerceAtLeast
import unnamed.MainNavigationState
import com.daldevio.android.marketplace.deliveries.DeliveriesWebView
import com.daldevio.android.marketplace.shop.ShopWebView
import com.daldevio.base.analytics.AnalyticsEvent
import unnamed.TabLayoutHost
import com.daldevio.android.mypura.MyPuraTabs
import com.daldevio.android.mypura.scentprofile.ScentProfileEmptyScreen
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.daldevio.android.core.PendingView
import com.daldevio.android.diffuserlist.DiffuserListEvent
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.BayLongPressed
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserItemTapped
import com.daldevio.base.analytics.SetUpDiffuserTapped
import com.daldevio.base.analytics.ShopDiffusersTapped
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.components.NotificationsPermissionResolver
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.BottomSheetType
import com.daldevio.designsystem.components.FragranceRuntimeDialogData
import unnamed.DiffuserAnalyticsMapper
import unnamed.DiffuserNavAction
import unnamed.DiffuserNavigation
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.designsystem.utility.NavigationCommand
import androidx.lifecycle.LifecycleOwner
import unnamed.NavigationEvent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.stringResource
import com.daldevio.android.gettingstartedwithpura.GettingStartedWithPuraListScreen
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesInfoSheet
import com.daldevio.devicesetup.diffusersettings.LightControlBottomSheetComponent
import com.daldevio.devicesetup.experiment.survey.DynamicExperimentSurveyScreen
import com.daldevio.devicesetup.experiment.survey.DynamicExperimentSurveyViewModel
import com.daldevio.subscriptions.SubscriptionsFlow
import com.daldevio.subscriptions.SubscriptionsAction
import unnamed.SubscriptionsSheetNavigator
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import unnamed.BottomSheetNavigator
import unnamed.AddDiffuserSheet
import com.daldevio.base.utility.DiffuserModel
import unnamed.DynamicExperimentSurveyParams
import unnamed.SubscriptionsFlowLocal
import unnamed.UserInfoViewModel
import unnamed.SubscriptionsBottomSheetContent

// Shows the page of the main pager that belongs to the bottom-nav item at the given index.
@Composable
fun renderMainTabPage(
    bottomNavResolver: BottomNavResolver,
    pagerState: State<Boolean>,
    pagerScope: PagerScope,
    page: Int,
    onScreenViewed: (BottomNavItem, DefaultScreenViewedEvent) -> Unit,
    navigationState: MainNavigationState,
    handleScreenEvent: (AnalyticsEvent) -> Unit,
    handleTabAction: (MainAction) -> Unit,
    coordinator: CoordinatorViewModel,
    context: Context,
    openMarketDetails: () -> Unit,
) {
    // The item is looked up again only when the page index or the resolver instance changes, so
    // recompositions of the same page reuse the resolved item.
    val item = remember(page, bottomNavResolver) { bottomNavResolver.itemAt(page) }
    when (item) {
        BottomNavItem.Explore -> {
            val localDensity = LocalDensity.current
            val statusBarHeight = getStatusBarHeight()
            // Collapsed height is used, so the Explore content never starts above the collapsed
            // top bar even while the bar is expanded.
            val topBarHeight =
                PuraTheme.globalDimens.mainTopBarCollapsedHeight
            // Current top-bar content offset. Example: offset 40dp, status bar 24dp and top bar
            // 56dp give a margin of 80dp; an offset of 120dp stays 120dp.
            val bleDialogOffset = LocalTopBarContentOffset.current.value
            // Top margin of the explore content, bounded by the collapsed top bar below the status bar
            val contentMargin: Dp = bleDialogOffset.coerceAtLeast(
                statusBarHeight + topBarHeight,
            )
            // The deep-link action is passed only while it is an OpenDiscover action, and null
            // otherwise. Screen events that are not DefaultScreenViewedEvent are dropped here and
            // are never reported.
            ExploreScreen(
                showExternalWebView = { uri -> openUriInBrowser(context, uri) },
                mainPaddingTop = contentMargin,
                isScreenVisible = pagerState.readBooleanState(),
                changeBottomNavBarVisibility = { enabled -> dispatchBooleanAction(handleTabAction, enabled) },
                onDeepLinkClicked = { deepLinkUri -> handleDeepLink(handleTabAction, deepLinkUri) },
                onUnreadCardsChange = { isTabOpen ->
                    invokeOnBoolean(openMarketDetails, isTabOpen)
                },
                mainDLAction = navigationState.currentAction() as? MainDLAction.OpenDiscover,
                onReportScreenEvent = { event -> (event as? DefaultScreenViewedEvent)?.let { dispatchExploreScreenViewed(onScreenViewed, it) } },
            )
        }

        // The host renders the selected inner tab, and TabContent maps that tab to its screen.
        BottomNavItem.MyPura -> TabLayoutHost.render { selectedTab ->
            TabContent(
                navigationState,
                handleTabAction,
                coordinator,
                selectedTab,
            )
        }

        BottomNavItem.Settings -> {
            // Reports the tab as viewed once it is shown
            LaunchedEffect(Unit) { reportSettingsScreenViewed(onScreenViewed) }
            // Only OpenSettings actions reach the settings screen. Its navigation commands and
            // sign-out both go out through handleTabAction as MainAction values.
            SettingsScreen(
                userInfoViewModel = navigationState.settingsDestination(),
                mainDLAction = navigationState.currentAction() as? MainDLAction.OpenSettings,
                onNavigationCommand = { event -> dispatchItemAction(handleTabAction, event) },
                onSignOut = { dispatchEmptyAction(handleTabAction) },
            )
        }

        BottomNavItem.Diffusers -> {
            // Runs when this page enters composition, and again after it leaves and returns.
            LaunchedEffect(Unit) { reportDiffusersScreenViewed(onScreenViewed) }
            // Every list event goes through handleDiffuserScreenEvent, which turns it into
            // analytics plus navigation. Banner display changes are sent as ToggleAction.
            DiffusersScreen(
                onDiffuserScreenEvent = { event -> handleDiffuserScreenEvent(handleTabAction, handleScreenEvent, navigationState, event) },
                diffusers = navigationState.currentAction() as? MainDLAction.OpenDiffusers,
                onAppStatusBannerDisplayChanged = { switchFlag ->
                    dispatchToggleAction(handleTabAction, switchFlag)
                },
            )
        }

        BottomNavItem.Subscriptions -> {
            // The padding element is placed above the screen in a top-aligned column, sized from
            // the current top-bar offset plus padding48.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ContentPaddingBehindTopBar(
                    LocalTopBarContentOffset.current.value,
                    extraPadding = PuraTheme.globalDimens.padding48,
                )
                // Subscription actions go through dispatchAction, so sheet, navigation and tab
                // requests all end up as MainAction values.
                SubscriptionsScreen(
                    coordinator = coordinator,
                    onSubscriptionsAction = { action -> dispatchAction(handleTabAction, action) },
                    onReportScreenEvent = { event -> onScreenViewed(BottomNavItem.Subscriptions, event) },
                    values = PaddingValues(
                        bottom = dimensionResource(R.dimen.bottom_bar_height),
                    ),
                )
            }
        }

        BottomNavItem.Orders -> {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ContentPaddingBehindTopBar(
                    LocalTopBarContentOffset.current.value,
                    extraPadding = PuraTheme.globalDimens.padding48,
                )
                // The Orders tab reuses SubscriptionsScreen. Only its viewed event differs from the
                // Subscriptions tab.
                SubscriptionsScreen(
                    coordinator = coordinator,
                    onSubscriptionsAction = { action -> dispatchAction(handleTabAction, action) },
                    onReportScreenEvent = { event -> onScreenViewed(BottomNavItem.Orders, event) },
                    values = PaddingValues(
                        bottom = dimensionResource(R.dimen.bottom_bar_height),
                    ),
                )
            }
        }

        // Shop and Deliveries pages are web views wrapped edge to edge, and each logs its own
        // screen view on entry.
        BottomNavItem.Shop -> {
            LaunchedEffect(Unit) { reportShopScreenViewed(onScreenViewed) }
            EdgeToEdgeScreenWrapper(
                content = { ShopWebView() },
            )
        }

        BottomNavItem.Deliveries -> {
            LaunchedEffect(Unit) { reportDeliveriesScreenViewed(onScreenViewed) }
            EdgeToEdgeScreenWrapper(
                content = { DeliveriesWebView() },
            )
        }
    }
}

// One page of the My PURA tab. Favourites has no screen in this app, so that page stays empty.
@Composable
fun TabContent(
    navigationState: MainNavigationState,
    handleTabAction: (MainAction) -> Unit,
    coordinator: CoordinatorViewModel,
    selectedTab: MyPuraTabs,
) {
    // Unlike the top-level Orders tab, the ORDERS page here reports no screen events, because its
    // callback is empty.
    when (selectedTab) {
        MyPuraTabs.SCENT_PROFILE -> ScentProfileEmptyScreen()
        MyPuraTabs.ORDERS -> SubscriptionsScreen(
            coordinator = coordinator,
            onSubscriptionsAction = { action -> dispatchAction(handleTabAction, action) },
            onReportScreenEvent = {},
            values = PaddingValues(bottom = dimensionResource(R.dimen.bottom_bar_height)),
        )
        MyPuraTabs.FAVOURITES -> Unit
        MyPuraTabs.SETTINGS -> SettingsScreen(
            userInfoViewModel = navigationState.settingsDestination(),
            mainDLAction = navigationState.currentAction() as? MainDLAction.OpenSettings,
            onNavigationCommand = { event -> dispatchItemAction(handleTabAction, event) },
            onSignOut = { dispatchEmptyAction(handleTabAction) },
        )
    }
}

/**
 * A read of value during composition makes the calling composable recompose whenever the state
 * changes.
 */
fun State<Boolean>.readBooleanState(): Boolean = value

// Hands the selected diffuser on for navigation, notifying the getting-started manager when on the first page.
fun onDiffuserSelected(
    mainViewModel: MainViewModel,
    navigate: (DiffuserRoute) -> Unit,
    pageIndexState: State<Int>,
    diffuserData: DeviceDetailsEntity,
    deviceBleMacAddress: String,
) {
    // The getting-started manager is told about the opened diffuser only while the pager sits on
    // page index 0. On any other page it just navigates.
    if (readIntState(pageIndexState) == 0) {
        mainViewModel.timedGettingStartedWithPuraUIManager.onDiffuserOpened(diffuserData.deviceMacAddress)
    }
    // deviceMacAddress and deviceType must be non-null because the !! throws otherwise. Missing
    // firmware or hardware versions fall back to UNSET_VERSION, so a device with fwVersion null
    // still opens details.
    navigate(
        DiffuserRoute.Details(
            diffuserData.deviceMacAddress!!,
            deviceBleMacAddress,
            diffuserData.deviceType!!,
            diffuserData.fwVersion ?: DiffuserVersion.UNSET_VERSION,
            diffuserData.hwVersion ?: DiffuserVersion.UNSET_VERSION,
        )
    )
}

fun handlePendingView(mainViewModel: MainViewModel, pendingView: PendingView) {
    // Same 2000 ms delay that the ON_RESUME handler passes to onPendingViewHandled.
    val delayMs = 2_000L
    // Only these four pending views are marked handled. Any other value, and null, leaves the view
    // model untouched.
    when (pendingView) {
        PendingView.NOTIFICATION_PERMISSION,
        PendingView.AUTO_PAIRING,
        PendingView.START_ONBOARDING,
        PendingView.TUTORIAL,
        -> mainViewModel.onPendingViewHandled(delayMs)

        else -> Unit
    }
}

/**
 * Meant to run inside a DisposableEffect body. The observer is registered right away, and the
 * returned onDispose clears the analytics coordinator and unregisters the observer, so events stop
 * once the effect leaves composition.
 */
fun LifecycleObserverEffect(
    lifecycleOwner: LifecycleOwner,
    autoPairingViewModel: AutoPairingViewModel,
    mainViewModel: MainViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    coordinator: MainScreenAnalyticsCoordinator,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    val observer =
        LifecycleEventObserver { source, event ->
            onLifecycleEvent(
                autoPairingViewModel = autoPairingViewModel,
                mainViewModel = mainViewModel,
                dynamicExperimentViewModel = dynamicExperimentViewModel,
                source = source,
                event = event,
            )
        }
    // A newly added observer is brought up to the lifecycle's current state, so a host that is
    // already resumed sees ON_START and ON_RESUME at once.
    lifecycleOwner.lifecycle.addObserver(observer)
    return disposableEffectScope.onDispose {
        coordinator.clear()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

fun onLifecycleEvent(
    autoPairingViewModel: AutoPairingViewModel,
    mainViewModel: MainViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    source: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // On a normal start, ON_START and ON_RESUME both call onMainScreenEntered, so auto-pairing is
    // told twice. Events other than these four are ignored.
    when (event) {
        Lifecycle.Event.ON_START -> {
            autoPairingViewModel.onMainScreenEntered()
            mainViewModel.onStart()
            // Experiment observations start on every ON_START. Tapping a diffuser stops them again
            // through MainAction.DynamicExperiment.
            dynamicExperimentViewModel.dispatcherViewAction(
                action = DynamicExperimentViewAction.StartObservations,
            )
        }

        Lifecycle.Event.ON_RESUME -> {
            // Resume marks the pending view as handled after 2000 ms, then reevaluates the
            // settings and explore badges.
            mainViewModel.onPendingViewHandled(delayMillis = 2_000L)
            autoPairingViewModel.onMainScreenEntered()
            mainViewModel.evaluateSettingsBadgeVisibility()
            mainViewModel.evaluateExploreBadgeVisibility()
        }

        // Leaving the screen passes forceSetting = true. Stop only notifies the main view model.
        Lifecycle.Event.ON_PAUSE -> autoPairingViewModel.onMainScreenLeft(forceSetting = true)
        Lifecycle.Event.ON_STOP -> mainViewModel.onStop()
        else -> Unit
    }
}

fun showBottomSheetAsync(
    coroutineScope: CoroutineScope,
    sheetState: ModalBottomSheetStateWrapper,
    pendingSheet: MutableState<BottomSheetType?>,
    sheetType: BottomSheetType,
) {
    // The type is written before show(), so BottomSheetContent already composes the right content
    // while the sheet animates in.
    coroutineScope.launch {
        pendingSheet.value = sheetType
        sheetState.show()
    }
}

fun hideBottomSheetAsync(
    coroutineScope: CoroutineScope,
    hideSheet: suspend () -> Unit,
) {
    // hideSheet is suspending, so it must run in a coroutine. The caller returns without waiting
    // for it.
    coroutineScope.launch { hideSheet() }
}

fun replaceBottomSheetAsync(
    coroutineScope: CoroutineScope,
    hideSheet: suspend () -> Unit,
    showSheet: (BottomSheetType) -> Unit,
    sheetType: BottomSheetType,
    ) {
    // Both steps run in one coroutine, so the new sheet is requested only after hideSheet has
    // returned.
    coroutineScope.launch {
        hideSheet()
        showSheet(sheetType)
    }
}

/**
 * Used as the onSignOut callback of both settings screens, so it sends MainAction.SignOut.
 */
fun dispatchEmptyAction(onAction: (MainAction) -> Unit) {
    onAction(MainAction.SignOut)
}

/**
 * Wraps a navigation event from the settings screens so it travels in the same MainAction stream.
 */
fun dispatchItemAction(
    onAction: (MainAction) -> Unit,
    action: NavigationEvent,
) {
    onAction(MainAction.Navigate(action))
}

/**
 * Explore asks the main screen to show or hide the bottom bar through this.
 */
fun dispatchBooleanAction(
    onAction: (MainAction) -> Unit,
    value: Boolean,
) {
    onAction(MainAction.BottomNavVisibility(value))
}

/**
 * Carries the diffusers screen's status-banner display flag.
 */
fun dispatchToggleAction(
    onAction: (MainAction) -> Unit,
    value: Boolean,
) {
    onAction(MainAction.ToggleAction(value))
}

/**
 * handleDeepLink sends this when a URI has no matching MainDLAction.
 */
fun dispatchResetAction(onAction: (MainAction) -> Unit) {
    onAction(MainAction.Done)
}

fun dispatchDeepLinkAction(
    onAction: (MainAction) -> Unit,
    action: MainDLAction,
) {
    // Wraps a parsed deep-link action so the main screen can route it.
    onAction(MainAction.DeepLink(action))
}

fun dispatchExploreScreenViewed(
    onEvent: (BottomNavItem, DefaultScreenViewedEvent) -> Unit,
    event: DefaultScreenViewedEvent,
) {
    // Tags an Explore viewed event with its tab before reporting.
    onEvent(BottomNavItem.Explore, event)
}

fun dispatchBottomNavItem(
    onAction: (MainAction) -> Unit,
    item: BottomNavItem,
) {
    // Asks the main screen to switch to the given bottom-nav tab.
    onAction(MainAction.SelectTab(item))
}

fun dispatchDiffuserBayTapped(
    onAction: (NavigationCommand) -> Unit,
    diffuserId: String,
    bayType: DiffuserBayType,
) {
    // Unlike the MainAction helpers, this goes straight to a NavigationCommand callback, opening
    // the unknown-fragrance screen for one bay.
    onAction(DiffuserNavAction.ToSetUnknownFragrance(diffuserId, bayType))
}

fun handleDiffuserScreenEvent(
    onAction: (MainAction) -> Unit,
    onEvent: (AnalyticsEvent) -> Unit,
    currentNavigationState: MainNavigationState,
    diffuserScreenEvent: DiffuserListEvent,
) {
    // Each list event becomes zero or one analytics event, sent first, plus at most one main
    // action. The when is exhaustive, so every new DiffuserListEvent subtype must be handled here.
    when (diffuserScreenEvent) {
        is DiffuserListEvent.DiffuserTapped -> {
            // A missing bay or NONE falls back to FIRST_BAY, so details always open on a concrete bay.
            val selectedBay = diffuserScreenEvent.selectedBay?.takeIf { type -> type != DiffuserBayType.NONE } ?: DiffuserBayType.FIRST_BAY
            // Analytics are logged only for user taps; a bay opened from a push notification skips
            // the DiffuserItemTapped event.
            if (!diffuserScreenEvent.didSelectBayFromPushNotification) {
                // The source is the current screen name from the navigation state, and the raw
                // type name is mapped to an analytics type.
                onEvent(
                    DiffuserItemTapped(
                        source = currentNavigationState.currentScreenName,
                        diffuserId = diffuserScreenEvent.diffuserId,
                        diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(diffuserScreenEvent.diffuserTypeName),
                    ),
                )
            }
            // Experiment observations are stopped before navigating, so they do not keep running
            // behind the fragrance-control screen.
            onAction(MainAction.DynamicExperiment(DynamicExperimentViewAction.StopObservations))
            onAction(MainAction.Navigate(DiffuserNavigation.NavigateToFragranceControl(diffuserScreenEvent.diffuserId, diffuserScreenEvent.diffuserTypeName, selectedBay)))
        }

        is DiffuserListEvent.OpenBay -> onAction(MainAction.Navigate(DiffuserNavigation.NavigateToFragranceControl(diffuserScreenEvent.diffuserId, diffuserScreenEvent.model, diffuserScreenEvent.bayType)))
        // A details event with a route (the room-profile deep link) opens that screen; without one, fragrance control.
        is DiffuserListEvent.OpenDiffuserDetails -> onAction(
            MainAction.Navigate(
                diffuserScreenEvent.route?.let { route -> DiffuserRoute.RoomProfile(route) }
                    ?: DiffuserNavigation.NavigateToFragranceControl(diffuserScreenEvent.diffuserId, diffuserScreenEvent.model, DiffuserBayType.FIRST_BAY),
            ),
        )
        is DiffuserListEvent.Timer -> onAction(MainAction.Navigate(DiffuserNavigation.NavigateToFragranceControl(diffuserScreenEvent.diffuserId, diffuserScreenEvent.model, DiffuserBayType.FIRST_BAY)))
        is DiffuserListEvent.CarDiffuserSelected -> onAction(
            MainAction.Navigate(
                DiffuserNavigation.NavigateToCarDiffuserControl(diffuserScreenEvent.diffuserId, diffuserScreenEvent.diffuserHwVersion, diffuserScreenEvent.onInitialConnection),
            ),
        )

        is DiffuserListEvent.AwayModeOutside -> onAction(MainAction.Navigate(DiffuserNavigation.NavigateToAwayMode(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType)))
        is DiffuserListEvent.AwayMode -> {
            // The tapped status banner is logged with the AWAY_MODE action. AwayModeOutside opens
            // the same screen without logging.
            onEvent(StatusBannerClicked(diffuserScreenEvent.diffuserId, StatusBannerAction.AWAY_MODE, currentNavigationState.currentScreenName))
            onAction(MainAction.Navigate(DiffuserNavigation.NavigateToAwayMode(diffuserScreenEvent.diffuserId, diffuserScreenEvent.type)))
        }

        is DiffuserListEvent.FragranceLow -> {
            // Bay selection takes the first bays entry whose value appears among status.values and
            // swaps scent in that entry's key. Example: bays {FIRST_BAY=a, SECOND_BAY=b} with
            // status values containing b opens SECOND_BAY. A diffuser that is not a HomeDiffuser
            // never navigates.
            onEvent(StatusBannerClicked(diffuserScreenEvent.diffuser.diffuserId, StatusBannerAction.LOW_FRAGRANCE, currentNavigationState.currentScreenName))
            // The banner click is logged even when no low bay is found and no navigation follows.
            (diffuserScreenEvent.diffuser as? HomeDiffuser)?.bays?.entries
                ?.firstOrNull { entry -> entry.value in diffuserScreenEvent.status.values }
                ?.let { entry -> onAction(MainAction.Navigate(DiffuserNavigation.NavigateToSwapScent(diffuserScreenEvent.diffuser.diffuserId, entry.key))) }
        }

        is DiffuserListEvent.EmptyBay -> onAction(MainAction.Navigate(DiffuserNavigation.NavigateToSwapScent(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType)))
        is DiffuserListEvent.Reconnect -> {
            // The offline banner tap is logged as DEVICE_OFFLINE, and then the DeviceOffline sheet
            // opens instead of a screen.
            onEvent(StatusBannerClicked(diffuserScreenEvent.diffuserId, StatusBannerAction.DEVICE_OFFLINE, currentNavigationState.currentScreenName))
            onAction(MainAction.ShowBottomSheet(BottomSheetType.DeviceOffline))
        }

        is DiffuserListEvent.LightSettings -> onAction(
            MainAction.ShowBottomSheet(BottomSheetType.DiffuserSettings(diffuserScreenEvent.diffuserId, diffuserScreenEvent.settings, diffuserScreenEvent.controller)),
        )

        // Unlike Add, this path logs SetUpDiffuserTapped itself before starting the scan.
        DiffuserListEvent.AddDiffuser -> {
            onEvent(SetUpDiffuserTapped(currentNavigationState.currentScreenName))
            onAction(MainAction.ScanClicked)
        }

        // The empty-list screen logs its own set-up and shop taps before it emits Add / Shop.
        DiffuserListEvent.Add -> onAction(MainAction.ScanClicked)

        // Shop switches to the Shop tab rather than opening a web page.
        DiffuserListEvent.Shop -> onAction(MainAction.SelectTab(BottomNavItem.Shop))

        is DiffuserListEvent.QuickBay -> {
            // The long-pressed bay is converted with toAnalyticsEvent before logging.
            onEvent(BayLongPressed(diffuserScreenEvent.diffuserId, diffuserScreenEvent.selectedBay.toAnalyticsEvent()))
            // Opening the quick bay actions sets the flag to true; Close sets it back to false.
            onAction(MainAction.BayLongPress(true))
        }

        // Clears the long-press state that QuickBay set.
        DiffuserListEvent.Close -> onAction(MainAction.BayLongPress(false))
        // The main screen has no action for these.
        DiffuserListEvent.Retry,
        is DiffuserListEvent.FlagChanged,
        is DiffuserListEvent.Announcement -> Unit
    }
}

/**
 * Delegates to setSurveyShown, so both names write the same flag.
 */
fun updateVisibilityState(
    visible: MutableState<Boolean>,
    value: Boolean,
) {
    setSurveyShown(visible, value)
}

fun readPendingView(pendingView: State<PendingView?>): PendingView? = pendingView.value

fun readDetectedSmartVial(smartVial: State<DetectedSmartVialData?>): DetectedSmartVialData? = smartVial.value

// The flag is ignored; only the callback is run.
fun invokeOnBoolean(
    block: () -> Unit,
    value: Boolean,
) {
    block()
}

fun readIntState(state: State<Int>): Int = state.value

fun readBottomNavItem(state: State<BottomNavItem>): BottomNavItem = state.value

fun readSheetType(sheetType: MutableState<BottomSheetType?>): BottomSheetType? = sheetType.value

fun setSheetType(
    sheetType: MutableState<BottomSheetType?>,
    value: BottomSheetType?,
) {
    sheetType.value = value
}

fun clearBottomSheet(runtimeDialogData: MutableState<FragranceRuntimeDialogData?>) {
    runtimeDialogData.value = null
}

fun clearPendingFlag(visible: MutableState<Boolean>) {
    // clearPendingFlag, setPendingFlagOn and setSheetFlag all write through setSheetExpanded and
    // differ only in the value written.
    setSheetExpanded(visible, false)
}

fun setPendingFlagOn(visible: MutableState<Boolean>) {
    setSheetExpanded(visible, true)
}

fun setSheetFlag(
    visible: MutableState<Boolean>,
    value: Boolean,
) {
    setSheetExpanded(visible, value)
}

/**
 * The flag is inverted: explicitSuccess true passes false to onDetectedSmartVialHandled, and false
 * passes true.
 */
fun setSmartVialHandled(
    mainViewModel: MainViewModel,
    explicitSuccess: Boolean,
) {
    mainViewModel.onDetectedSmartVialHandled(!explicitSuccess)
}

fun refreshPushSubscriptionAndRun(
    mainViewModel: MainViewModel,
    onNextStep: () -> Unit,
) {
    // Rechecks the push subscription with true before running the next step. PendingViewHost calls
    // it after the notification permission is granted.
    mainViewModel.checkBrazePushSubscriptionState(true)
    onNextStep()
}

fun refreshPushSubscriptionThenDismiss(
    mainViewModel: MainViewModel,
    onDismiss: () -> Unit,
) {
    // Same recheck as refreshPushSubscriptionAndRun, used on the denial path, so both outcomes
    // refresh the subscription state before dismissing.
    mainViewModel.checkBrazePushSubscriptionState(true)
    onDismiss()
}

/**
 * Runs the side effect for the current pending view. Each branch's LaunchedEffect is keyed on
 * Unit, so it fires once when that branch enters composition and again only after pendingView
 * switches away and back.
 */
@Composable
fun PendingViewHost(
    onAction: (NavigationCommand) -> Unit,
    mainViewModel: MainViewModel,
    autoPairingViewModel: AutoPairingViewModel,
    onEvent: (PendingView) -> Unit,
    isAutoPairingComponentEnabled: MutableState<Boolean>,
    pendingView: PendingView?,
    onDismissPendingView: () -> Unit,
) {
    // null renders nothing. Any value without its own branch goes through showPendingView with the
    // dismiss callback.
    when (pendingView) {
        PendingView.TUTORIAL -> {
            LaunchedEffect(Unit) {
                // Navigation to the intro tutorial is requested first, and the pending view is
                // dismissed right after.
                onAction(DiffuserNavAction.ToIntroTutorial)
                onDismissPendingView()
            }
        }

        PendingView.NOTIFICATION_PERMISSION -> {
            LaunchedEffect(Unit) {
                // The first check passes false. The grant and deny callbacks below recheck with
                // true before dismissing.
                mainViewModel.checkBrazePushSubscriptionState(false)
                // Marked as requested as soon as the prompt is shown, so it is asked again only a day later.
                notifyNotificationPermissionRequested(mainViewModel)
            }
            NotificationsPermissionResolver(
                onPermissionsGranted = {
                    refreshPushSubscriptionAndRun(
                        mainViewModel = mainViewModel,
                        onNextStep = onDismissPendingView,
                    )
                },
                onPermissionsDenied = {
                    refreshPushSubscriptionThenDismiss(
                        mainViewModel = mainViewModel,
                        onDismiss = onDismissPendingView,
                    )
                },
            )
        }

        PendingView.AUTO_PAIRING -> {
            LaunchedEffect(Unit) {
                // Hands both the auto-pairing flag and the dismiss callback to
                // dismissAutoPairingPending.
                dismissAutoPairingPending(isAutoPairingComponentEnabled, onDismissPendingView)
            }
        }

        PendingView.START_ONBOARDING -> {
            LaunchedEffect(Unit) {
                // This does not dismiss the pending view.
                startAutoPairingScan(autoPairingViewModel, isAutoPairingComponentEnabled)
            }
        }

        null -> Unit
        else -> {
            LaunchedEffect(Unit) {
                showPendingView(onEvent, pendingView, onDismissPendingView)
            }
        }
    }
}

/**
 * startActivity throws ActivityNotFoundException when no app handles the URI, and nothing here
 * catches it.
 */
fun openUriInBrowser(
    context: Context,
    uri: Uri,
) {
    // ACTION_VIEW lets the system pick the app for the URI, usually a browser for web links.
    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}

fun handleDeepLink(
    onAction: (MainAction) -> Unit,
    deepLinkUri: Uri,
) {
    // A URI the main deep-link parser does not recognise dispatches a reset rather than being dropped silently.
    MainDLAction.fromDeepLink(deepLinkUri)?.let { action -> dispatchDeepLinkAction(onAction, action) }
        ?: dispatchResetAction(onAction)
}

/**
 * Decides whether a type is shown as a sheet at all. DeviceOfflineHelp and getting-started
 * contents return false, AddDiffuser returns true, a Subscriptions type follows its
 * config.showBottomSheet, and any other type returns true.
 */
fun shouldShowBottomSheet(t: BottomSheetType): Boolean =
    when {
        t == BottomSheetType.DeviceOfflineHelp -> false
        t is BottomSheetType.GettingStartedWithPuraContents -> false
        t is BottomSheetType.AddDiffuser -> true
        t is BottomSheetType.Subscriptions -> t.config.showBottomSheet
        else -> true
    }

fun emptyParametersHolder(): ParametersHolder =
    parametersOf(null)

/**
 * Chooses sheet content from the shared sheet-type state. Most buttons call onHome first to close
 * the sheet, then navigate or switch tabs. A null or unlisted type renders nothing.
 */
@Composable
fun BottomSheetContent(
    onHome: () -> Unit,
    onMiniCompanionClick: (NavigationCommand) -> Unit,
    navigateState: State<(BottomNavItem) -> Unit>,
    defaultItemState: MutableState<BottomNavItem>,
    onSelectState: State<(MainDLAction?) -> Unit>,
    onShop: () -> Unit,
    mainViewModel: MainViewModel,
    autoPairingViewModel: AutoPairingViewModel,
    bottomSheetState: MutableState<BottomSheetType?>,
    selectedItemState: MutableState<BottomNavItem?>,
    sheetExpandedState: MutableState<Boolean>,
    dialogShownState: MutableState<FragranceRuntimeDialogData?>,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
) {
    val t = readSheetType(bottomSheetState)
    when {
        // The device-offline help page opens in the in-app web view with the custom user agent,
        // and onHome closes it.
        t == BottomSheetType.DeviceOfflineHelp -> InAppWebView(
            FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.deviceOffline,
            onHome,
            WebViewConfig.customUserAgent,
            stringResource(R.string.title_faq)
        )

        t is BottomSheetType.DiffuserSettings -> {
            val current = readSheetType(bottomSheetState)
            // The type is read again and checked, so a later change of state cannot hand the wrong
            // type to the light-control sheet.
            if (current is BottomSheetType.DiffuserSettings) {
                LightControlBottomSheetComponent(current.device, current.setting, current.source)
            }
        }

        t is BottomSheetType.GettingStartedWithPuraContents -> {
            // The cast holds because this branch is entered only for that type. showFooter comes
            // from the sheet type.
            val c = readSheetType(bottomSheetState) as BottomSheetType.GettingStartedWithPuraContents
            GettingStartedWithPuraListScreen(
                { onGettingStartedDone(onHome, navigateState, selectedItemState, defaultItemState) },
                { uri -> onGettingStartedUriSelected(onHome, onShop, navigateState, onSelectState, uri) },
                c.showFooter
            )
        }

        // Model selection, scan and shop each close the sheet before acting.
        t is BottomSheetType.AddDiffuser -> AddDiffuserSheet(
            { model -> onDeviceTypeSelected(onHome, onMiniCompanionClick, model) },
            { onPairingScanClicked(onHome, autoPairingViewModel, sheetExpandedState) },
            { onShopClicked(onHome, navigateState) }
        )

        t is BottomSheetType.ExperimentSurvey -> {
            val surveyId = t.surveyId
            val experimentId = t.experimentId
            // The view model is created with parameters built from this survey type by
            // createSurveyParameters. Back and dismiss both close the sheet through onHome.
            val surveyViewModel = koinViewModel<DynamicExperimentSurveyViewModel>(
                parameters = { createSurveyParameters(t) }
            )
            DynamicExperimentSurveyScreen(
                { onExperimentSurveyBack(onHome) },
                { onExperimentSurveyDismissed(onHome) },
                experimentId,
                surveyId,
                surveyViewModel
            )
        }

        // Subscription content inside the sheet sees NATIVE_SUBSCRIPTIONS as its flow.
        t is BottomSheetType.Subscriptions -> CompositionLocalProvider(
            SubscriptionsFlowLocal provides SubscriptionsFlow.NATIVE_SUBSCRIPTIONS
        ) {
            SubscriptionSheetContent(t, bottomSheetNavigator, coordinatorViewModel, onMiniCompanionClick)
        }

        t is BottomSheetType.AutoAlternateFragrancesInfo -> AutoAlternateFragrancesInfoSheet()

        else -> Unit
    }
}

// Dialog-like sheets can be dragged; full-screen sheets and the survey cannot.
fun isSheetGesturesEnabled(t: BottomSheetType?): Boolean = t?.let { isDialogSheetType(it) } ?: false

/**
 * Types not listed here count as dialogs. Example: a Subscriptions type whose config.isDialog is
 * false is treated as full-screen and cannot be dragged.
 */
fun isDialogSheetType(t: BottomSheetType): Boolean =
    when {
        t == BottomSheetType.DeviceOfflineHelp -> false
        t is BottomSheetType.GettingStartedWithPuraContents -> false
        t is BottomSheetType.ExperimentSurvey -> false
        t is BottomSheetType.Subscriptions -> t.config.isDialog
        else -> true
    }

fun readBottomNavItem3(state: State<BottomNavItem>): BottomNavItem =
    state.value

/**
 * Only AddDiffuser, and Subscriptions with config.needsRefresh, return true. Every other type
 * returns false.
 */
fun needsSheetRefresh(t: BottomSheetType): Boolean =
    (t is BottomSheetType.Subscriptions && t.config.needsRefresh) || t is BottomSheetType.AddDiffuser

fun readDiffuserListAction(state: State<MainDLAction?>): MainDLAction? =
    state.value

fun onGettingStartedDone(
    onDone: () -> Unit,
    onAction: State<(BottomNavItem) -> Unit>,
    selectedItemState: MutableState<BottomNavItem?>,
    defaultItemState: MutableState<BottomNavItem>,
) {
    onDone()
    // Switches to the tab remembered in selectedItemState, or the default when none is set.
    // Example: selected null and default Diffusers opens Diffusers. The selection is then cleared,
    // so a later completion uses the default.
    onAction.value.invoke(selectedItemState.value ?: defaultItemState.value)
    selectedItemState.value = null
}

fun isSheetExpanded(state: MutableState<Boolean>): Boolean =
    state.value

/**
 * Survey dismiss and back both just run their callback, and BottomSheetContent passes onHome to
 * each.
 */
fun onExperimentSurveyDismissed(onDismiss: () -> Unit) {
    onDismiss()
}

/**
 * Shared writer behind the sheet-flag helpers and onPairingScanClicked.
 */
fun setSheetExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Subscription sheets open in the main sheet, details are pushed, OpenShop selects the shop tab.
fun dispatchAction(handleTabAction: (MainAction) -> Unit, action: SubscriptionsAction) =
    handleSubscriptionNavigationAction(
        action,
        SubscriptionsSheetNavigator { handleTabAction(MainAction.ShowBottomSheet(BottomSheetType.Subscriptions(it))) },
        { handleTabAction(MainAction.Navigate(it)) },
        { handleTabAction(MainAction.SelectTab(it)) },
    )

@Composable
fun SubscriptionSheetContent(
    t: BottomSheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
    onMiniCompanionClick: (NavigationCommand) -> Unit,
) {
    // The cast throws for any other type. BottomSheetContent calls this only from its
    // Subscriptions branch.
    SubscriptionsBottomSheetContent(
        (t as BottomSheetType.Subscriptions).config,
        bottomSheetNavigator,
        coordinatorViewModel,
        onMiniCompanionClick
    )
}

fun readPairingState(state: State<UserInfoViewModel>): UserInfoViewModel =
    state.value

fun onGettingStartedUriSelected(onDone: () -> Unit, onShop: () -> Unit, navState: State<(BottomNavItem) -> Unit>, onSelectState: State<(MainDLAction?) -> Unit>, uri: Uri) {
    onDone()
    // The sheet is dismissed before the link is routed; the main deep link names the tab to open.
    onSelectState.value.invoke(MainDLAction.fromDeepLink(uri))
}

fun isScanDialogShown(state: MutableState<Boolean>): Boolean =
    state.value

fun onPairingScanClicked(onDone: () -> Unit, model: AutoPairingViewModel, state: MutableState<Boolean>) {
    // The sheet is closed before the scan flag is set and the scan starts.
    onDone()
    setSheetExpanded(state, true)
    model.onScanButtonClicked()
}

// The sheet is dismissed before set-up of the chosen model opens.
fun onDeviceTypeSelected(onDone: () -> Unit, onNavigate: (NavigationCommand) -> Unit, model: DiffuserModel) {
    onDone()
    onNavigate(DiffuserNavAction.ToSetupDiffuser(model))
}

fun setScanDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun onShopClicked(onDone: () -> Unit, state: State<(BottomNavItem) -> Unit>) {
    onDone()
    // The sheet is closed before switching to the Shop tab.
    state.value.invoke(BottomNavItem.Shop)
}

fun isSurveyShown(state: MutableState<Boolean>): Boolean =
    state.value

fun createSurveyParameters(t: BottomSheetType): ParametersHolder {
    // The cast throws unless the type is ExperimentSurvey, and BottomSheetContent builds
    // parameters only in that branch.
    val g = t as BottomSheetType.ExperimentSurvey
    // isControlGroup is parsed case-insensitively, so "TRUE" gives true and any other text gives
    // false. A surveyVersion of "3" gives 3, while a non-numeric version such as "v3" gives 0.
    return parametersOf(
        DynamicExperimentSurveyParams(
            g.experimentId,
            g.variantId,
            g.deviceId,
            g.surveyId,
            java.lang.Boolean.parseBoolean(g.isControlGroup),
            g.surveyVersion.toIntOrNull() ?: 0
        )
    )
}

fun readHomeState(state: State<BottomNavResolver>): BottomNavResolver =
    state.value

fun onExperimentSurveyBack(onBack: () -> Unit) {
    onBack()
}

/**
 * Writer used by updateVisibilityState for the survey flag.
 */
fun setSurveyShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
