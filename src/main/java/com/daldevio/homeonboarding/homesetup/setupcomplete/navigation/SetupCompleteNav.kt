package com.daldevio.homeonboarding.homesetup.setupcomplete.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.setupcomplete.refresh.SetupCompleteScreen
import unnamed.DiffuserSetupCompleteDestination

/**
 * The last screen of a set-up (DiffuserSetupCompleteDestination, with the device id); done leaves the set-up.
 * A null navigator turns done into a no-op.
 */
fun NavGraphBuilder.setupComplete(navController: NavController, navigator: HomeSetupNavigator?) {
    composable(
        route = DiffuserSetupCompleteDestination.route,
        arguments = DiffuserSetupCompleteDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) { backStackEntry ->
        SetupCompleteScreen(
            deviceId = DiffuserSetupCompleteDestination.parseArgs(backStackEntry).deviceId,
            onDoneClick = { navigator?.leaveOnboarding() },
        )
    }
}
