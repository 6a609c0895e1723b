/*
 * Registers a nested navigation graph for picking a Wi-Fi network. It has a network-list start
 * screen and a manual-entry screen, and both read the device details from the start destination's
 * back stack entry. Each screen turns a chosen access point and its remember flag into
 * connect-Wi-Fi arguments and navigates there. Back actions pop one entry. Setup completion pops
 * through PreviousDestination before calling the optional callback. The list screen uses the
 * private slide transitions at the end of the file, while the graph and the manual screen use the
 * shared slide-right set.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import org.koin.androidx.compose.koinViewModel
import unnamed.ParametersHolder

fun NavGraphBuilder.addSelectNetworkGraph(
    navController: NavController,
    setupFlowCallbacks: SetupFlowCallbacks?,
) {
    // The graph's route is SelectNetworkGraphDestination, and it starts at SelectNetwork. That
    // start destination's arguments and deep links are declared here at graph level, so opening
    // the graph needs the same arguments the start screen parses.
    navigation(
        graphRouteName = SelectNetworkGraphDestination.route,
        startDestinationRouteName = selectNetworkRoutes.Routes.Destinations.SelectNetwork.route,
        arguments = selectNetworkRoutes.Routes.Destinations.SelectNetwork.navArguments(),
        deepLinks = selectNetworkRoutes.Routes.Destinations.SelectNetwork.deepLinks(),
        transitions = NavTransitions.graphSlideRightTransitions
    ) { buildSelectNetworkGraph(navController, setupFlowCallbacks) }
}

fun NavGraphBuilder.buildSelectNetworkGraph(
    navController: NavController,
    setupFlowCallbacks: SetupFlowCallbacks?
) {
    composable(
        route = selectNetworkRoutes.Routes.Destinations.SelectNetwork.route,
        content = { backStackEntry ->
            val selectNetworkDestinationEntry = remember(backStackEntry) {
                navController.getBackStackEntry(
                    selectNetworkRoutes.Routes.Destinations.SelectNetwork.route
                )
            }
            val selectNetworkDestinationArgs = selectNetworkRoutes.Routes.Destinations.SelectNetwork.parseArgs(
                selectNetworkDestinationEntry
            )
            val setupFlow = HomeSetupStateHolder.current
            val parametersProvider: () -> ParametersHolder = remember(selectNetworkDestinationArgs, setupFlow) {
                {
                    // The provider defers building the view model parameters until Koin asks for
                    // them. Remembering it on the parsed args and the setup flow means a new
                    // lambda is made only when one of those changes.
                    selectNetworkViewModelParameters(
                        selectNetworkDestinationArgs.deviceBleMacAddress,
                        selectNetworkDestinationArgs.deviceId,
                        selectNetworkDestinationArgs.fwVersion,
                        selectNetworkDestinationArgs.hwVersion,
                        setupFlow
                    )
                }
            }
            val selectWifiNetworkViewModel = koinViewModel<SelectWifiNetworkViewModel>(parameters = parametersProvider)
            SelectWifiNetworkScreen(
                navigateToWifiSetup = remember(selectNetworkDestinationArgs, navController) {
                    { wifiAccessPoint, rememberNetwork ->
                        val connectWifiDestinationArgs = ConnectWifiRoutes.ConnectWifiArgs(
                            deviceId = selectNetworkDestinationArgs.deviceId,
                            deviceBleMacAddress = selectNetworkDestinationArgs.deviceBleMacAddress,
                            hwVersion = selectNetworkDestinationArgs.hwVersion,
                            fwVersion = selectNetworkDestinationArgs.fwVersion,
                            wifiAccessPoint = wifiAccessPoint,
                            saveWifiToDevice = rememberNetwork
                        )
                        // The device fields are copied from the select-network args. The chosen
                        // access point is added, and the user's remember choice is passed on as
                        // saveWifiToDevice.
                        navController.navigate(ConnectWifiRoutes.buildRoute(connectWifiDestinationArgs))
                    }
                },
                navigateToEnterNetworkManually = remember(navController) {
                    {
                        navController.navigate(EnterNetworkManuallyDestination.createRoute())
                    }
                },
                navigateBack = remember(navController) {
                    {
                        navController.popBackStack()
                    }
                },
                onSetupComplete = remember(navController, setupFlowCallbacks) {
                    {
                        // Popping inclusively removes every entry above PreviousDestination and
                        // that entry itself, so this graph leaves the stack before onComplete
                        // runs. If setupFlowCallbacks is null, only the pop happens.
                        navController.popBackStack(PreviousDestination.route, true)
                        setupFlowCallbacks?.onComplete()
                    }
                },
                selectWifiNetworkViewModel = selectWifiNetworkViewModel,
            )
        },
        enterTransition = { enterTransition() },
        exitTransition = { exitTransition() },
        popEnterTransition = { popEnterTransition() },
        popExitTransition = { popExitTransition() }
    )
    // The manual-entry screen uses the shared graph transitions instead of the private ones below.
    composable(
        route = EnterNetworkManuallyDestination.route,
        transitions = NavTransitions.graphSlideRightTransitions,
        content = { backStackEntry ->
            val selectNetworkDestinationEntry = remember(backStackEntry) {
                // The manual screen sits above SelectNetwork, so it reads its device args from
                // that entry. If SelectNetwork is not on the back stack, getBackStackEntry throws
                // IllegalArgumentException.
                navController.getBackStackEntry(
                    selectNetworkRoutes.Routes.Destinations.SelectNetwork.route
                )
            }
            val selectNetworkDestinationArgs = selectNetworkRoutes.Routes.Destinations.SelectNetwork.parseArgs(
                selectNetworkDestinationEntry
            )
            val deviceId = selectNetworkDestinationArgs.deviceId
            EnterNetworkManuallyScreen(
                deviceId = deviceId,
                navigateToWifiSetup = remember(selectNetworkDestinationArgs, deviceId, navController) {
                    { wifiAccessPoint, rememberNetwork ->
                        val connectWifiDestinationArgs = ConnectWifiRoutes.ConnectWifiArgs(
                            deviceId = deviceId,
                            deviceBleMacAddress = selectNetworkDestinationArgs.deviceBleMacAddress,
                            hwVersion = selectNetworkDestinationArgs.hwVersion,
                            fwVersion = selectNetworkDestinationArgs.fwVersion,
                            wifiAccessPoint = wifiAccessPoint,
                            saveWifiToDevice = rememberNetwork
                        )
                        // This builds the same connect-Wi-Fi arguments as the list screen, with
                        // the manually entered access point in place of a scanned one.
                        navController.navigate(ConnectWifiRoutes.buildRoute(connectWifiDestinationArgs))
                    }
                },
                onBack = remember(navController) {
                    {
                        navController.popBackStack()
                    }
                }
            )
        }
    )
}

/**
 * The enter direction depends on the screen being left. Arriving from SetupDestinations.Home
 * slides toward Left, and arriving from any other route slides toward Right. Every transition in
 * this file lasts 300 ms.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterTransition(): EnterTransition {
    return if (this.initialState.destination.route == SetupDestinations.Home.route) {
        slideIntoContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(300)
        )
    } else {
        slideIntoContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(300)
        )
    }
}

/**
 * When the list screen is covered by a forward navigation, it always slides out toward Right.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitTransition(): ExitTransition {
    return slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(300)
    )
}

/**
 * When the list screen is uncovered by a pop, it slides in toward Left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.popEnterTransition(): EnterTransition {
    return slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(300)
    )
}

/**
 * When the list screen is itself popped, it slides out toward Left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.popExitTransition(): ExitTransition {
    return slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(300)
    )
}
