/*
 * Adds the diffuser reset flow to a navigation graph. resetDiffuser registers a nested graph whose
 * start screen and confirm screen both render ResetDiffuserScreen; they differ in the
 * isFactoryReset flag and in their callbacks. Forward steps go through navController to the
 * pairing, confirm or factory-reset-done destinations. Exits from the flow go through
 * flowNavigator.leaveReset, whose flag says whether the device was factory reset. Every screen in
 * the graph shares the deviceId, controller and navigator captured when the graph is built.
 */
package com.daldevio.homeonboarding.homesetup.resetdiffuser.navigation

import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.resetdiffuser.common.ResetDiffuserScreen
import unnamed.FactoryResetDoneDestination
import unnamed.ResetDiffuserConfirmDestination
import unnamed.ResetDiffuserNavDestination
import unnamed.ResetDiffuserPairingDestination
import unnamed.ResetDiffuserRoute
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder

/**
 * Call this inside a NavHost builder. Navigating to ResetDiffuserNavDestination.route enters the
 * nested graph, which opens ResetDiffuserRoute first. When flowNavigator is null, every leave-flow
 * callback does nothing, so the screens can still move forward but cannot exit the flow.
 */
fun NavGraphBuilder.resetDiffuser(
    deviceId: String,
    navController: NavController,
    flowNavigator: HomeSetupNavigator?,
) {
    // Start destination, graph route, graph arguments
    navigation(
        ResetDiffuserRoute.route,
        ResetDiffuserNavDestination.route,
        ResetDiffuserNavDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        // Passes in the nested graph's builder, so both composables are added to the reset graph
        // and not to the outer one.
        buildResetDiffuserGraph(
            deviceId = deviceId,
            navController = navController,
            flowNavigator = flowNavigator,
            builder = this,
        )
    }
}

private fun buildResetDiffuserGraph(
    deviceId: String,
    navController: NavController,
    flowNavigator: HomeSetupNavigator?,
    builder: NavGraphBuilder,
) {
    // Start screen of the reset flow
    builder.composable(
        route = ResetDiffuserRoute.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        ResetDiffuserScreen(
            deviceId = deviceId,
            isFactoryReset = false,
            onContinue = {
                navigateToPairingDestination(navController)
            },
            onSecondaryClick = {
                navigateToConfirmDestination(navController)
            },
            onBackClick = {
                leaveResetKeepSettings(flowNavigator)
            },
            onDiffuserUnclaimed = {
                leaveResetWithFactoryReset(flowNavigator)
            },
        )
    }

    // Confirm screen: same screen with the completed flag set
    builder.composable(
        route = ResetDiffuserConfirmDestination.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        // The cast throws if the current flow is not a DiffuserReset, so this screen may only be
        // shown while LocalHomeSetupFlow provides that flow. The value is read during composition
        // and captured by onContinue.
        val diffuserReset = LocalHomeSetupFlow.current as HomeSetupFlow.DiffuserReset
        ResetDiffuserScreen(
            deviceId = deviceId,
            isFactoryReset = true,
            onContinue = {
                factoryResetAndNavigate(diffuserReset, navController)
            },
            onSecondaryClick = null,
            onBackClick = {
                navController.popBackStack()
            },
            onDiffuserUnclaimed = {
                leaveResetFromDone(flowNavigator)
            },
        )
    }
}

/**
 * Pushes the pairing step onto the back stack, so pressing back from pairing returns to the start
 * screen.
 */
private fun navigateToPairingDestination(navController: NavController) {
    navController.navigate(ResetDiffuserPairingDestination.getDestination())
}

/**
 * The confirm screen's back callback pops this entry, which returns to the start screen.
 */
private fun navigateToConfirmDestination(navController: NavController) {
    navController.navigate(ResetDiffuserConfirmDestination.getDestination())
}

// Leaves the reset flow without a factory reset.
private fun leaveResetKeepSettings(flowNavigator: HomeSetupNavigator?) {
    // When no navigator was supplied, nothing happens and the user stays on the current screen.
    flowNavigator?.leaveReset(false)
}

// Leaves the reset flow as a factory reset.
private fun leaveResetWithFactoryReset(flowNavigator: HomeSetupNavigator?) {
    flowNavigator?.leaveReset(true)
}

private fun factoryResetAndNavigate(
    diffuserReset: HomeSetupFlow.DiffuserReset,
    navController: NavController,
) {
    // Marks the flow as factory reset before the done destination is opened.
    diffuserReset.markFactoryReset()
    navController.navigate(FactoryResetDoneDestination.getDestination())
}

// Leaves the reset flow as a factory reset from the confirm screen.
private fun leaveResetFromDone(flowNavigator: HomeSetupNavigator?) {
    // Passes true, like the start screen's unclaimed case, so both unclaimed exits are reported as
    // a factory reset.
    flowNavigator?.leaveReset(true)
}
