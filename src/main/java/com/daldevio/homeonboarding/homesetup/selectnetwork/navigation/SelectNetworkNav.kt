/*
 * Builds the nested navigation graph for choosing a Wi-Fi network during home setup. A
 * network-list screen is the start destination, with a manual-entry screen alongside it. Each
 * screen gets the device details (BLE MAC, device id, firmware, hardware) either from the current
 * HomeSetupFlow or from the arguments parsed out of the parent graph's back stack entry. It then
 * forwards them, with the chosen access point, into the Wi-Fi configuration route. In guided flows
 * the list screen is wrapped in a dimmable transition and clears a "wasWrongPasswordProvided" flag
 * in the current entry's saved state before it leaves. Leaving onboarding either disconnects
 * through the view model or pops back past the factory-reset-done destination, then calls the
 * optional navigator.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.compose.composable
import com.daldevio.designsystem.components.DimmableTransitionWrapper
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.isGuidedFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.EnterNetworkManuallyScreen
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.SelectWiFiNetworkViewModel
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.SelectWiFiNetworkScreenRefresh
import com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation.WifiConfigurationDestination
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.EnterNetworkManuallyDestination
import unnamed.FactoryResetDoneDestination
import unnamed.SelectNetworkDestination
import unnamed.SetupIntroDestination
import androidx.navigation.NavGraphBuilder

/**
 * Registers the graph under AwayModeLocationSetupState.route with its arguments and deep links, so
 * screens inside can later find that route's entry and parse its arguments.
 */
fun NavGraphBuilder.selectNetwork(navController: NavController, navigator: HomeSetupNavigator?) {
    navigation(startDestination = SelectNetworkDestination.route, route = AwayModeLocationSetupState.route,
        arguments = AwayModeLocationSetupState.arguments, deepLinks = AwayModeLocationSetupState.deepLinks,
        NavGraphTransitionDefaults.slideHorizontal) { addSelectNetworkRoutes(navController, navigator, this) }
}

private fun addSelectNetworkRoutes(navController: NavController, navigator: HomeSetupNavigator?, navGraphBuilder: NavGraphBuilder) {
    navGraphBuilder.composable(
        route = SelectNetworkDestination.route,
        enterTransition = { getEnterTransition(this) },
        exitTransition = { getExitTransition(this) },
        popEnterTransition = { getPopEnterTransition(this) },
        popExitTransition = { getPopExitTransition(this) }
    ) { backStackEntry ->
        val homeSetupFlow = LocalHomeSetupFlow.current
        // Resolved first because the view model below is created from these device details.
        val locationRange = getLocationRangeState(navController, backStackEntry, homeSetupFlow)
        val viewModel = getSelectWiFiNetworkViewModel(locationRange, homeSetupFlow)
        val shouldDimTransition = isGuidedFlow(homeSetupFlow)
        // Chooses between two setups of the same screen. The guided one dims before moving forward
        // and clears the wrong-password flag on continue and on leave. The other does neither.
        if(shouldDimTransition) {
            val wasWrongPasswordProvided = extractWasWrongPasswordProvided(navController)
            // The wrapper hands in startDimAlphaAnimation, which is passed to the continue handler
            // so dimming starts before navigation.
            DimmableTransitionWrapper { startDimAlphaAnimation ->
                SelectWiFiNetworkScreenRefresh(onContinueClick = { wifiAccessPoint, wasPredefinedNetworkSelected ->
                    navigateToWifiConfigurationAfterRefresh(
                        startDimAlphaAnimation, navController, locationRange, wifiAccessPoint, wasPredefinedNetworkSelected
                    ) },
                    onBackClick = { navigateBack(navController) },
                    onLeaveOnboardingClick = { handleBackAfterRefresh(navController, homeSetupFlow, viewModel, navigator) },
                    viewModel = viewModel)
            }
        } else {
            // Non-guided path: leaving goes through handleBackFromSelectNetwork, which checks only
            // for AutoOnboarding. OnboardingV2025 therefore takes the pop-to-factory-reset branch
            // here.
            SelectWiFiNetworkScreenRefresh(onContinueClick = { wifiAccessPoint, wasPredefinedNetworkSelected -> navigateToWifiConfiguration(locationRange,
                navController, wifiAccessPoint, wasPredefinedNetworkSelected) },
                onBackClick = { navigateBack(navController) },
                onLeaveOnboardingClick = { handleBackFromSelectNetwork(homeSetupFlow, viewModel, navigator, navController) },
                viewModel = viewModel)
        }
    }
    // Uses the shared slideHorizontal transition instead of the four direction-specific
    // transitions of the list screen.
    navGraphBuilder.composable(route = EnterNetworkManuallyDestination.route,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) { backStackEntry ->
        val locationRange = getLocationRangeStateForEnterManuallyScreen(navController, backStackEntry)
        // deviceId is read once and passed both to the screen and to navigation, where it takes
        // the place of locationRange.deviceId.
        val deviceId = locationRange.deviceId
        EnterNetworkManuallyScreen(deviceId = deviceId,
            onContinueClick = { wifiAccessPoint, wasPredefinedNetworkSelected -> navigateToWifiConfigurationForDevice(
                locationRange, deviceId, navController, wifiAccessPoint, wasPredefinedNetworkSelected) },
            onBackClick = { navigateBack(navController) } )
    }
}

/**
 * Picks the enter direction by the previous destination. Arriving from SetupIntroDestination
 * slides in towards Right over 300 ms. Any other origin slides towards Left, using the onboarding
 * duration from NavGraphTransitionDefaults.
 */
private fun getEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return if (scope.initialState.destination.route == SetupIntroDestination.route) {
        scope.slideIntoContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(300)
        )
    } else {
        scope.slideIntoContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(NavGraphTransitionDefaults.exitTransitionDurationForOnboarding)
        )
    }
}

/**
 * Forward exits slide left while pops slide right, so moving forward and moving back animate in
 * opposite directions.
 */
private fun getExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return scope.slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(300)
    )
}

private fun getPopEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return scope.slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(300)
    )
}

private fun getPopExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return scope.slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(300)
    )
}

/**
 * AutoOnboarding and OnboardingV2025 carry the device details in the flow object. Every other flow
 * reads them from the parent graph entry's arguments.
 */
@Composable
private fun getLocationRangeState(navController: NavController, backStackEntry: NavBackStackEntry,
                                  homeSetupFlow: HomeSetupFlow): AwayModeLocationSetupState.LocationRangeState {
    return if (homeSetupFlow is HomeSetupFlow.AutoOnboarding) {
        AwayModeLocationSetupState.LocationRangeState(
            homeSetupFlow.deviceBleMacAddress, homeSetupFlow.deviceId, homeSetupFlow.fw, homeSetupFlow.hw)
    } else if (homeSetupFlow is HomeSetupFlow.OnboardingV2025) {
        AwayModeLocationSetupState.LocationRangeState(
            homeSetupFlow.deviceBleMacAddress, homeSetupFlow.deviceId, homeSetupFlow.fw, homeSetupFlow.hw)
    } else {
        // remember keyed on backStackEntry does the lookup once per entry.
        // NavController.getBackStackEntry throws IllegalArgumentException if that route is not on
        // the back stack.
        val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(AwayModeLocationSetupState.route) }
        AwayModeLocationSetupState.parseArgs(parentEntry)
    }
}

@Composable
private fun getSelectWiFiNetworkViewModel(locationRange: AwayModeLocationSetupState.LocationRangeState,
                                          homeSetupFlow: HomeSetupFlow): SelectWiFiNetworkViewModel {
    // parametersOf is positional, so reordering these five values changes what each constructor
    // parameter of the view model receives.
    return koinViewModel {
        parametersOf(locationRange.deviceBleMacAddress, locationRange.deviceId, locationRange.fwVersion,
            locationRange.hwVersion, homeSetupFlow)
    }
}

@Composable
private fun getLocationRangeStateForEnterManuallyScreen(navController: NavController, backStackEntry: NavBackStackEntry):
        AwayModeLocationSetupState.LocationRangeState {
    val homeSetupFlow = LocalHomeSetupFlow.current
    // Unlike getLocationRangeState, only AutoOnboarding is read from the flow. OnboardingV2025
    // falls through to the parent-entry lookup, which throws if that route is not on the back
    // stack.
    return if(homeSetupFlow is HomeSetupFlow.AutoOnboarding) {
        AwayModeLocationSetupState.LocationRangeState(homeSetupFlow.deviceBleMacAddress,
            homeSetupFlow.deviceId, homeSetupFlow.fw, homeSetupFlow.hw)
    } else {
        val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(AwayModeLocationSetupState.route) }
        val awayModeArgs = AwayModeLocationSetupState.parseArgs(parentEntry)
        awayModeArgs
    }
}

/**
 * Returns false when there is no current entry, no saved state handle, or no stored value for the
 * key.
 */
private fun extractWasWrongPasswordProvided(navController: NavController): Boolean {
    val awayModeLocationSetupEntry = navController.currentBackStackEntry
    var wasWrongPasswordProvided = awayModeLocationSetupEntry?.savedStateHandle?.get<Boolean>("wasWrongPasswordProvided") ?: false
    return wasWrongPasswordProvided
}

private fun navigateToWifiConfigurationAfterRefresh(startDimAlphaAnimation: () -> Unit, navController: NavController,
                                                   locationRange: AwayModeLocationSetupState.LocationRangeState, wifiAccessPoint: WifiAccessPoint,
                                                   wasPredefinedNetworkSelected: Boolean) {
    // Order matters: dimming starts first, then the flag is cleared, then navigation begins. The
    // cleared flag cannot carry over to a later visit of this entry.
    startDimAlphaAnimation()
    val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
    // Clears the wrong-password flag before leaving the screen
    savedStateHandle?.remove<Boolean>("wasWrongPasswordProvided")
    // Argument order is id, MAC, hardware, firmware, which differs from the LocationRangeState
    // constructor order (MAC, id, firmware, hardware). Swapping hwVersion and fwVersion here would
    // not be caught by the compiler if both are strings.
    val wifiConfigurationArgs = WifiConfigurationDestination.WifiConfigurationArgs(
        locationRange.deviceId,
        locationRange.deviceBleMacAddress,
        locationRange.hwVersion,
        locationRange.fwVersion,
        wifiAccessPoint, wasPredefinedNetworkSelected
    )
    val wifiSettingsRoute = WifiConfigurationDestination.getDestination(wifiConfigurationArgs)
    navController.navigate(wifiSettingsRoute)
}

/**
 * Same arguments as the guided version, but it does not dim and does not touch saved state.
 */
private fun navigateToWifiConfiguration(locationRange: AwayModeLocationSetupState.LocationRangeState,
                                        navController: NavController, wifiAccessPoint: WifiAccessPoint,
                                        wasPredefinedNetworkSelected: Boolean) {
    val wifiConfigurationArgs = WifiConfigurationDestination.WifiConfigurationArgs(
        locationRange.deviceId,
        locationRange.deviceBleMacAddress,
        locationRange.hwVersion,
        locationRange.fwVersion,
        wifiAccessPoint, wasPredefinedNetworkSelected
    )
    val wifiSettingsRoute = WifiConfigurationDestination.getDestination(wifiConfigurationArgs)
    navController.navigate(wifiSettingsRoute)
}

/**
 * Identical to navigateToWifiConfiguration except that the explicit deviceId parameter is used
 * instead of locationRange.deviceId.
 */
private fun navigateToWifiConfigurationForDevice(locationRange: AwayModeLocationSetupState.LocationRangeState, deviceId: String,
                                                 navController: NavController, wifiAccessPoint: WifiAccessPoint,
                                                 wasPredefinedNetworkSelected: Boolean) {
    val wifiConfigurationArgs = WifiConfigurationDestination.WifiConfigurationArgs(
        deviceId,
        locationRange.deviceBleMacAddress,
        locationRange.hwVersion,
        locationRange.fwVersion,
        wifiAccessPoint, wasPredefinedNetworkSelected
    )
    val wifiSettingsRoute = WifiConfigurationDestination.getDestination(wifiConfigurationArgs)
    navController.navigate(wifiSettingsRoute)
}

/**
 * Pops a single entry. The list screen and the manual-entry screen both use this for their back
 * action.
 */
private fun navigateBack(navController: NavController) {
    navController.popBackStack()
}

/**
 * AutoOnboarding disconnects through the view model before leaving. Other flows pop up to
 * FactoryResetDoneDestination inclusive (true), so that destination is removed too. When navigator
 * is null only the local step runs.
 */
private fun handleBackFromSelectNetwork(homeSetupFlow: HomeSetupFlow, viewModel: SelectWiFiNetworkViewModel,
                                        navigator: HomeSetupNavigator?, navController: NavController) {
    if(homeSetupFlow is HomeSetupFlow.AutoOnboarding) {
        viewModel.disconnectFromDiffuser()
        navigator?.leaveOnboarding()
    } else {
        navController.popBackStack(FactoryResetDoneDestination.route, true)
        navigator?.leaveOnboarding()
    }
}

private fun handleBackAfterRefresh(navController: NavController, homeSetupFlow: HomeSetupFlow, viewModel: SelectWiFiNetworkViewModel,
                                   navigator: HomeSetupNavigator?) {
    // The flag is removed before any branch runs, so it is cleared whichever path is taken.
    val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
    savedStateHandle?.remove<Boolean>("wasWrongPasswordProvided")
    // Matches the flow check in getLocationRangeState. Flows whose details came from the parent
    // graph pop to FactoryResetDoneDestination inclusive. The two flows carrying their own device
    // details disconnect instead.
    if (homeSetupFlow !is HomeSetupFlow.AutoOnboarding && homeSetupFlow !is HomeSetupFlow.OnboardingV2025) {
        navController.popBackStack(FactoryResetDoneDestination.route, true)
        navigator?.leaveOnboarding()
    } else {
        viewModel.disconnectFromDiffuser()
        navigator?.leaveOnboarding()
        navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>("wasWrongPasswordProvided")
    }
}

private fun navigateToEnterNetworkManually(navController: NavController) {
    // Navigates to the manual-entry route built by
    // EnterNetworkManuallyDestination.getDestination(), which takes no device arguments. That
    // screen gets its device details through getLocationRangeStateForEnterManuallyScreen.
    navController.navigate(route = EnterNetworkManuallyDestination.getDestination())
}
