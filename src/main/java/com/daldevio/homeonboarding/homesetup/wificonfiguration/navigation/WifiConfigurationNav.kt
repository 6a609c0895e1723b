package com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation

import android.content.Intent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import com.daldevio.designsystem.components.DimmableTransitionWrapper
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.navigation
import com.daldevio.devicesetup.roomprofile.RoomProfileDestination
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.isGuidedFlow
import com.daldevio.homeonboarding.homesetup.selectnetwork.navigation.AwayModeLocationSetupState
import com.daldevio.homeonboarding.homesetup.wificonfiguration.common.ConnectingToWifiViewModel
import com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.common.ConnectingToWifiScreen
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.WifiConfigurationGraph
import unnamed.SelectNetworkDestination

/**
 * Adds the Wi-Fi configuration graph to the navigation.
 *
 * This function sets up navigation for activating the selected Wi-Fi network on the device.
 * It handles the Wi-Fi activation process and navigates to the appropriate next screen
 * based on the activation result.
 *
 * @param notificationIntent The notification intent passed to the view model.
 * @param navController The navigation controller for navigating to different screens.
 * @param homeSetupFlow The home setup flow type this navigation graph belongs to
 * @param navigator The home setup navigator instance for flow navigation (may be null)
 */
fun NavGraphBuilder.wifiConfiguration(
    notificationIntent: Intent,
    navController: NavController,
    homeSetupFlow: HomeSetupFlow,
    navigator: HomeSetupNavigator?,
) {
    // Navigation for activating the selected Wi-Fi network on the device.
    // This screen handles the process of connecting the device to the chosen Wi-Fi network
    // and navigates to the next screen based on the connection result.
    navigation(
        WifiConfigurationGraph.route,
        WifiConfigurationDestination.route,
        WifiConfigurationDestination.arguments,
        WifiConfigurationDestination.deepLinks,
        NavGraphTransitionDefaults.none,
    ) {
        addWifiConfigurationDestination(
            homeSetupFlow,
            notificationIntent,
            navController,
            navigator,
        )
    }
}

/**
 * Adds the Wi-Fi configuration destination composable to the navigation graph.
 * Handles both guided and non-guided flow variants with appropriate parameters and transitions.
 */
private fun NavGraphBuilder.addWifiConfigurationDestination(
    flow: HomeSetupFlow,
    intent: Intent,
    controller: NavController,
    navigator: HomeSetupNavigator?,
) {
    // Only one of the two variants is registered for this route per graph build, chosen once by
    // the flow passed in. A later change of LocalHomeSetupFlow does not switch variants.
    if (isGuidedFlow(flow)) {
        composable(
            route = WifiConfigurationGraph.route,
            enterTransition = { enterWifiConfigurationFromLeft() },
            exitTransition = { exitWifiConfigurationSlide() },
            popEnterTransition = { enterWifiConfigurationFromRight() },
            popExitTransition = { exitWifiConfigurationToRight() },
        ) { backStackEntry ->
            val wifiSetupScreenBackStackEntry =
                remember(backStackEntry) {
                    // The arguments live on the WifiConfigurationDestination entry, not on this
                    // composable's own entry. getBackStackEntry throws if that route is not on the
                    // back stack, and remember keyed on backStackEntry does the lookup once per
                    // entry.
                    controller.getBackStackEntry(WifiConfigurationDestination.route)
                }
            val args =
                WifiConfigurationDestination.parseArgs(
                    wifiSetupScreenBackStackEntry,
                )!!
            // The view model receives the composition-local flow, not the flow parameter that
            // picked this branch.
            val currentFlow = LocalHomeSetupFlow.current

            // parametersOf is positional, so args, intent and flow must stay in the order the view
            // model's constructor expects. The parameters only apply when the view model is first
            // created for this owner.
            val viewModel =
                koinViewModel<ConnectingToWifiViewModel> { createParameters(args, intent, currentFlow) }

            // Only the guided variant wraps the screen so the dim animation can be started from
            // the connect-result callback.
            DimmableTransitionWrapper { startDimAlphaAnimation ->
                // Extract callback for successful Wi-Fi connection
                val onConnectResult: (String, Boolean) -> Unit = { deviceId, isChangeWifi ->
                    handleWifiConnectionResultWithDim(navigator, startDimAlphaAnimation, args, controller, deviceId, isChangeWifi)
                }

                // Extract callback for wrong Wi-Fi password
                val onWrongWifiPassword: () -> Unit = {
                    setWrongPasswordAndPop(controller)
                }

                // Extract callback to back to wifi selection screen
                val onBackToWifiNetworks: () -> Unit = {
                    navigateToWifiSetupScreen(args, controller)
                }

                // Extract callback for user leaving the onboarding
                val onUserLeave: () -> Unit = {
                    leaveOnboarding(navigator)
                }

                ConnectingToWifiScreen(
                    onContinueButtonClicked = onConnectResult,
                    onReenterPassword = onWrongWifiPassword,
                    onSelectDifferentNetworkClick = onBackToWifiNetworks,
                    onExitSetupClicked = onUserLeave,
                    viewModel = viewModel,
                )
            }
        }
    } else {
        // The non-guided variant has no dim wrapper and no wrong-password callback. Exiting only
        // pops this screen instead of leaving onboarding.
        composable(
            route = WifiConfigurationGraph.route,
            enterTransition = { enterSlideFromLeft() },
            exitTransition = { exitToWifiSetupSlideRight() },
            popEnterTransition = { enterSlideFromRight() },
            popExitTransition = { exitSlideRight() },
        ) { backStackEntry ->
            // Get the args from the parent route
            val wifiSetupScreenBackStackEntry =
                remember(backStackEntry) {
                    controller.getBackStackEntry(WifiConfigurationDestination.route)
                }
            val args =
                WifiConfigurationDestination.parseArgs(
                    wifiSetupScreenBackStackEntry,
                )!!
            val currentFlow = LocalHomeSetupFlow.current

            val viewModel =
                koinViewModel<ConnectingToWifiViewModel> { createViewModelParameters(args, intent, currentFlow) }

            // Extract callback for successful Wi-Fi connection
            val onConnectResult: (String, Boolean) -> Unit = { deviceId, isChangeWifi ->
                handleWifiConnectionResult(navigator, args, controller, deviceId, isChangeWifi)
            }

            // Same retry behaviour as the guided variant: back to network selection with Wi-Fi
            // setup removed.
            val onBackToWifiNetworks: () -> Unit = {
                navigateToWifiSetupScreen(args, controller)
            }

            // Extract callback for user exiting the Wi-Fi connecting screen
            val onUserExitFromWifiConnecting: () -> Unit = {
                controller.popBackStack()
            }

            // Without a wrong-password callback of its own, re-entering the password leaves this screen
            // like exiting does (back to the network selection).
            com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.common.ConnectingToWifiScreen(
                onContinueButtonClicked = onConnectResult,
                onReenterPassword = onUserExitFromWifiConnecting,
                onSelectDifferentNetworkClick = onBackToWifiNetworks,
                onExitSetupClicked = onUserExitFromWifiConnecting,
                viewModel = viewModel,
            )
        }
    }
}

/**
 * Creates WifiConfiguration ViewModel parameters for guided flow.
 */
private fun createParameters(
    args: WifiConfigurationDestination.WifiConfigurationArgs,
    intent: Intent,
    flow: HomeSetupFlow
) = parametersOf(
    args,
    intent,
    flow
)

/**
 * Creates WifiConfiguration ViewModel parameters for non-guided flow.
 */
private fun createViewModelParameters(
    args: WifiConfigurationDestination.WifiConfigurationArgs,
    intent: Intent,
    flow: HomeSetupFlow
) = parametersOf(
    args,
    intent,
    flow
)

/**
 * Handles successful Wi-Fi connection with dimming animation for guided flow.
 */
private fun handleWifiConnectionResultWithDim(
    navigator: HomeSetupNavigator?,
    startDimAlphaAnimation: () -> Unit,
    args: WifiConfigurationDestination.WifiConfigurationArgs,
    controller: NavController,
    deviceId: String,
    isChangeWifi: Boolean,
) {
    // A change-Wi-Fi connection hands control back to the navigator instead of continuing setup.
    // With a null navigator nothing happens and the screen stays.
    if (isChangeWifi) {
        navigator?.leaveChangeWifi()
    } else {
        // The dim starts before navigating, so it runs as the Room Profile transition begins.
        startDimAlphaAnimation()
        // On successful connection, navigate to the Room Profile screen.
        controller.navigate(
            route =
                RoomProfileDestination.buildRoute(
                    RoomProfileDestination.RoomProfileArgs(
                        diffuserId = deviceId,
                        hwVersion = args.hwVersion.toString(),
                    ),
                ),
        )
    }
}

/**
 * Handles successful Wi-Fi connection for non-guided flow.
 */
private fun handleWifiConnectionResult(
    navigator: HomeSetupNavigator?,
    args: WifiConfigurationDestination.WifiConfigurationArgs,
    controller: NavController,
    deviceId: String,
    isChangeWifi: Boolean,
) {
    // With a null navigator a change-Wi-Fi result causes no navigation.
    if (isChangeWifi) {
        navigator?.leaveChangeWifi()
    } else {
        // On successful connection, navigate to the Room Profile screen.
        controller.navigate(
            route =
                RoomProfileDestination.buildRoute(
                    RoomProfileDestination.RoomProfileArgs(
                        diffuserId = deviceId,
                        hwVersion = args.hwVersion.toString(),
                    ),
                ),
        )
    }
}

/**
 * Sets wrong password flag and navigates back.
 */
private fun setWrongPasswordAndPop(controller: NavController) {
    // The key must match where the flag is read. It is written before popBackStack because
    // previousBackStackEntry refers to a different entry after the pop. With no previous entry the
    // flag is skipped but the pop still happens.
    controller.previousBackStackEntry?.savedStateHandle?.set("wasWrongPasswordProvided", true)
    controller.popBackStack()
}

/**
 * Navigates to the network selection screen, popping the back stack up to and including the wifi setup screen.
 */
private fun navigateToWifiSetupScreen(
    args: WifiConfigurationDestination.WifiConfigurationArgs,
    controller: NavController,
) {
    // The four values are passed positionally in this order to build the network-selection route.
    val awayModeLocationSetupState = AwayModeLocationSetupState.LocationRangeState(
        args.bleMacAddress,
        args.deviceMacAddress,
        args.fwVersion,
        args.hwVersion,
    )
    // Popping inclusively removes the Wi-Fi setup screen and everything above it, this screen
    // included, so back from network selection does not return here.
    controller.navigate(
        route = AwayModeLocationSetupState.buildRoute(awayModeLocationSetupState),
        navOptions =
            NavOptions.Builder()
                .setPopUpTo(SelectNetworkDestination.route, inclusive = true)
                .build(),
    )
}

/**
 * Handles user leaving the onboarding process.
 */
private fun leaveOnboarding(navigator: HomeSetupNavigator?) {
    // A null navigator makes this a no-op.
    navigator?.leaveOnboarding()
}

// Transition methods for WiFi configuration screen navigation
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterWifiConfigurationFromLeft(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        tween(300)
    )
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitWifiConfigurationSlide(): ExitTransition {
    // Going back to Wi-Fi setup slides right in 300 ms. Any other target slides left and takes
    // twice as long, 600 ms.
    return if (this.targetState.destination.route == SelectNetworkDestination.route) {
        slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            tween(300)
        )
    } else {
        slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Left,
            tween(600)
        )
    }
}

/**
 * Pop-enter slides right, mirroring the left slide used on forward entry.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterWifiConfigurationFromRight(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        tween(300)
    )
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitWifiConfigurationToRight(): ExitTransition {
    return slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        tween(300)
    )
}

// Transition methods used by the non-guided flow
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterSlideFromLeft(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        tween(300)
    )
}

// Slides out to the right only when going to the wifi setup screen; otherwise no exit transition
private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitToWifiSetupSlideRight(): ExitTransition? {
    // A null result lets the enclosing graph's or NavHost's exit transition apply for targets
    // other than Wi-Fi setup.
    return if (this.targetState.destination.route == SelectNetworkDestination.route) {
        slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Right,
            tween(300)
        )
    } else {
        null
    }
}

/**
 * Pop-enter slides right, matching the guided variant's 300 ms timing.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterSlideFromRight(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        tween(300)
    )
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitSlideRight(): ExitTransition {
    return slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        tween(300)
    )
}
