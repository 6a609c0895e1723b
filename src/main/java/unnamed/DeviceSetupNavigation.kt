package unnamed

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavController

/**
 * Nested setup graph whose start destination is the intro route; the graph and both destinations
 * share the slide-right transitions.
 */
fun NavGraphBuilder.deviceSetupGraph(
    navController: NavController,
    callbacks: SetupFlowCallbacks?,
) {
    navigation(
        startDestinationRoute = SetupRoutes.route(),
        route = SetupRouteDefaults.route(),
        arguments = SetupRouteDefaults.navArguments(),
        transitions = NavTransitions.graphSlideRightTransitions,
    ) {
        addDeviceSetupDestinations(
            navController = navController,
            callbacks = callbacks,
        )
    }
}

/**
 * Adds the intro and connect destinations directly, without the nested graph wrapper that
 * deviceSetupGraph supplies.
 */
internal fun NavGraphBuilder.addDeviceSetupDestinations(
    navController: NavController,
    callbacks: SetupFlowCallbacks?,
) {
    composable(
        route = SetupRoutes.route(),
        transitions = NavTransitions.graphSlideRightTransitions,
    ) {
        DeviceSetupIntroContent(
            navController = navController,
            callbacks = callbacks,
        ).Content()
    }

    // The connect destination hands its back stack entry to the content, which scopes its view
    // model to it.
    composable(
        route = ConnectRoute.route(),
        transitions = NavTransitions.graphSlideRightTransitions,
    ) { backStackEntry ->
        DeviceSetupConnectContent(
            navController = navController,
            callbacks = callbacks,
        ).Content(
            backStackEntry = backStackEntry,
        )
    }
}
