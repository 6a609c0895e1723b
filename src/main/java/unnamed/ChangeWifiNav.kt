/*
 * Adds a nested navigation graph at ChangeWifiRoute with slide-right transitions around a
 * ChangeWifiForm screen for the given device. Finishing navigates through navController to the
 * setup default destination.
 */
package unnamed

import androidx.navigation.NavGraphBuilder

/**
 * Registers the change WiFi navigation graph.
 */
fun NavGraphBuilder.changeWifi(
    deviceId: String,
    navController: ComposeHostView,
    ng: SetupFlowCallbacks?
) {
    navigation(
        ChangeWifiRoute.route,
        ChangeWifiRouteArgs.startDestination,
        ChangeWifiRouteArgs.arguments,
        transitions = NavTransitions.graphSlideRightTransitions
    ) {
        composable(
            ChangeWifiRoute.route,
            transitions = NavTransitions.graphSlideRightTransitions
        ) {
            // Back is forwarded to the optional callbacks, so nothing happens on back when ng is
            // null.
            ChangeWifiForm(
                deviceId = deviceId,
                onFinished = { navController.navigate(SetupRouteDefaults.toDestination()) },
                onBack = { ng?.onBack() }
            )
        }
    }
}
