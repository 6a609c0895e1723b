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
import unnamed.DimenRes
import unnamed.DpRangeUtils
import unnamed.MainNavigationState
import unnamed.ScreenWrapperPresets
import unnamed.TabLayoutHost

// Shows the page of the main pager that belongs to the bottom-nav item at the given index.
@Composable
fun renderMainTabPage(
    bottomNavResolver: BottomNavResolver,
    pagerState: State<Boolean>,
    pagerScope: PagerScope,
    page: Int,
    onScreenViewed: (Any?, Any?) -> Unit,
    navigationState: MainNavigationState,
    handleScreenEvent: (Any?) -> Unit,
    handleTabAction: (Any?) -> Unit,
    coordinator: CoordinatorViewModel,
    context: Context,
    openMarketDetails: () -> Unit,
) {
    // The resolved item is remembered per page and resolver pair, so resolution runs again only
    // when one of those two changes.
    val item = remember(page, bottomNavResolver) { bottomNavResolver.resolve(page) }
    when (item) {
        BottomNavItem.Explore -> {
            val localDensity = LocalDensity.current
            val statusBarHeight = getStatusBarHeight()
            val topBarHeight =
                PuraTheme.globalDimens.mainTopBarCollapsedHeight
            val bleDialogOffset = LocalTopBarContentOffset.current.value
            // Top margin of the explore content, bounded by the collapsed top bar below the status bar
            val contentMargin: Dp = DpRangeUtils.clampDp(
                bleDialogOffset,
                statusBarHeight + topBarHeight,
            )
            ExploreScreen(
                onOpenInCustomTab = { uri -> openUriInBrowser(context, uri) },
                contentMargin = contentMargin,
                isOnTop = readExploreFlag(pagerState),
                onAction = { enabled -> dispatchBooleanAction(handleTabAction, enabled) },
                onDeepLink = { deepLinkUri -> handleDeepLink(handleTabAction, deepLinkUri) },
                onPostTabOpen = { isTabOpen ->
                    invokeOnBoolean(openMarketDetails, isTabOpen)
                },
                expandedTabAction = navigationState.currentAction() as? MainDLAction.OpenDiscover,
                onEvent = { event -> dispatchExploreScreenViewed(onScreenViewed, event) },
            )
        }

        // The MyPura page hands each selected tab to TabContent together with the shared
        // navigation state and coordinator.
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
            LaunchedEffect(Unit) { onScreenViewed(null, BottomNavItem.Settings) }
            // The deep-link action is passed on only when it is an OpenSettings action. Any other
            // action arrives as null.
            SettingsScreen(
                startDestination = navigationState.settingsDestination(),
                deepLinkAction = navigationState.currentAction() as? MainDLAction.OpenSettings,
                onSettingsEvent = { event -> dispatchItemAction(handleTabAction, event) },
                onLogoutEvent = { dispatchEmptyAction(handleTabAction) },
            )
        }

        BottomNavItem.Diffusers -> {
            // Keyed on Unit, this fires once each time this branch enters composition, not on
            // every recomposition. Leaving the page and coming back reports it again.
            LaunchedEffect(Unit) { onScreenViewed(null, BottomNavItem.Diffusers) }
            DiffusersScreen(
                onEvent = { event -> handleDiffuserScreenEvent(handleTabAction, handleScreenEvent, navigationState, event) },
                deviceAction = navigationState.currentAction() as? MainDLAction.OpenDiffusers,
                onNewDiffuser = { switchFlag ->
                    dispatchToggleAction(handleTabAction, switchFlag)
                },
            )
        }

        BottomNavItem.Subscriptions -> {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Pushes the screen below the top bar by its current content offset plus
                // padding48, so the list starts clear of the bar.
                ContentPaddingBehindTopBar(
                    LocalTopBarContentOffset.current.value,
                    padding = PuraTheme.globalDimens.padding48,
                )
                // The bottom content padding equals the bottom bar height, so the last items can
                // scroll out from under the bar.
                SubscriptionsScreen(
                    coordinator = coordinator,
                    onAction = { action -> dispatchAction(handleTabAction, action) },
                    onEvent = { event -> onSubscriptionsTabViewed(onScreenViewed, event) },
                    contentPadding = PaddingValues(
                        bottom = dimensionResource(DimenRes.bottom_bar_height),
                    ),
                )
            }
        }

        BottomNavItem.Orders -> {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ContentPaddingBehindTopBar(
                    LocalTopBarContentOffset.current.value,
                    padding = PuraTheme.globalDimens.padding48,
                )
                // The Orders tab reuses SubscriptionsScreen. Only its action forwarding and its
                // viewed event differ from the Subscriptions tab.
                SubscriptionsScreen(
                    coordinator = coordinator,
                    onAction = { action -> forwardOrdersAction(handleTabAction, action) },
                    onEvent = { event -> onOrdersTabViewed(onScreenViewed, event) },
                    contentPadding = PaddingValues(
                        bottom = dimensionResource(DimenRes.bottom_bar_height),
                    ),
                )
            }
        }

        BottomNavItem.Shop -> {
            // Same rule as the other tabs: one report each time the Shop branch enters
            // composition.
            LaunchedEffect(Unit) { onScreenViewed(null, BottomNavItem.Shop) }
            EdgeToEdgeScreenWrapper(
                content = ScreenWrapperPresets.shop(),
            )
        }

        BottomNavItem.Deliveries -> {
            // One report each time the Deliveries branch enters composition.
            LaunchedEffect(Unit) { onScreenViewed(null, BottomNavItem.Deliveries) }
            EdgeToEdgeScreenWrapper(
                content = ScreenWrapperPresets.deliveries(),
            )
        }
    }
}

/**
 * Reading value inside a composable subscribes the caller, so a change triggers recomposition.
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
    // The getting-started manager is notified only when the pager is on page index 0. Selections
    // made from any other page go straight to navigation.
    if (readPageIndex(pageIndexState) == 0) {
        mainViewModel.timedGettingStartedWithPuraUIManager.onDiffuserOpened(diffuserData.deviceMacAddress)
    }
    // Both device MAC address and device type must be non-null here, or `!!` throws. The
    // getting-started notification above has already run by then. Missing firmware or hardware
    // versions fall back to DiffuserVersion.UNSET_VERSION instead.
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
