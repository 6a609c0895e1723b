/*
 * Registers a nested navigation graph with one notifications info screen in the home setup flow.
 * The graph adds a single composable destination with a horizontal slide transition. That
 * destination reads the device id from its back stack entry's arguments and wraps it as
 * setup-complete arguments. The screen gets three callbacks: pop the back stack, leave onboarding
 * through the optional navigator, or start a dim animation and then navigate to the setup-complete
 * destination for that device.
 */
package com.daldevio.homeonboarding.homesetup.notifications

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.components.DimmableTransitionWrapper
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import unnamed.NotificationsGraphRoute
import unnamed.DiffuserSetupCompleteDestination
import unnamed.DiffuserSetupCompleteDestination.SetupCompleteArgs

/**
 * A null navigator only turns the leave-onboarding action into a no-op; back and continue still go
 * through the controller.
 */
fun NavGraphBuilder.addNotificationsInfoGraph(
    navController: NavController,
    navigator: HomeSetupNavigator?
) {
    // Nested graph starting at the notifications screen; route, arguments and deep links come from NotificationsInfoRoute
    navigation(
        NotificationsGraphRoute.route,
        NotificationsInfoRoute.route,
        NotificationsInfoRoute.arguments,
        NotificationsInfoRoute.deepLinks
    ) {
        addNotificationsInfoComposable(navController, navigator)
    }
}

private fun NavGraphBuilder.addNotificationsInfoComposable(
    controller: NavController,
    navigator: HomeSetupNavigator?
) {
    composable(
        route = NotificationsGraphRoute.route,
        transition = NavGraphTransitionDefaults.slideHorizontalSlowerExit
    ) { backStackEntry ->
        notificationsInfoComposable(controller, navigator, backStackEntry)
    }
}

@Composable
private fun AnimatedVisibilityScope.notificationsInfoComposable(
    controller: NavController,
    navigator: HomeSetupNavigator?,
    backStackEntry: NavBackStackEntry
) {
    // Read from this entry's arguments, so the continue action carries the device id this screen
    // was opened with.
    val deviceId = NotificationsInfoRoute.parseArgs(backStackEntry).deviceId
    val args = SetupCompleteArgs(deviceId)
    // The wrapper passes its content a trigger for the dim animation, which only the continue
    // callback uses.
    DimmableTransitionWrapper { startDimAlphaAnimation ->
        notificationsInfoDimmedContent(controller, navigator, args, startDimAlphaAnimation)
    }
}

@Composable
private fun notificationsInfoDimmedContent(
    controller: NavController,
    navigator: HomeSetupNavigator?,
    args: SetupCompleteArgs,
    startDimAlphaAnimation: () -> Unit
) {
    // Callbacks are passed by position: back, leave onboarding, then dim-and-continue.
    NotificationsInfoScreen(
        { controller.popBackStack() },
        { leaveOnboarding(navigator) },
        { startDimAndNavigate(startDimAlphaAnimation, controller, args) },
    )
}

private fun startDimAndNavigate(
    startDimAlphaAnimation: () -> Unit,
    controller: NavController,
    args: SetupCompleteArgs
) {
    // The dim is triggered before navigate is called, while this destination is still on top.
    startDimAlphaAnimation()
    controller.navigate(DiffuserSetupCompleteDestination.routeFor(args))
}

private fun leaveOnboarding(navigator: HomeSetupNavigator?) {
    navigator?.leaveOnboarding()
}
