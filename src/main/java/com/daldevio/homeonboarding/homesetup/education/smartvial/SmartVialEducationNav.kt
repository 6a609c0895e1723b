package com.daldevio.homeonboarding.homesetup.education.smartvial

import androidx.navigation.NavController
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import unnamed.CoverRemovalEducationPlusScreen
import unnamed.DeviceRoutes
import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.smartVialEducation(
    navController: NavController,
    startDestination: String,
) {
    // The caller picks the first screen. The graph and its screens share the same horizontal
    // slide.
    navigation(
        startDestinations = startDestination,
        route = SmartVialEducationDestination.route,
        namedNavArguments = SmartVialEducationDestination.arguments,
        deepLinks = SmartVialEducationDestination.deepLinks,
        animations = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        composable(
            route = AwayModeLocationSetupState.route,
            animations = NavGraphTransitionDefaults.slideHorizontal,
        ) { backStackEntry ->
            val arguments = AwayModeLocationSetupState.parseArgs(backStackEntry)
            // The next-click lambda captures this ID, so the device route gets the ID parsed from
            // this entry.
            val deviceId = arguments.deviceId
            CoverRemovalEducationPlusScreen(
                onBackButtonClick = { navController.popBackStack() },
                onNextClick = {
                    navigateToDeviceRoute(
                        deviceId = deviceId,
                        navController = navController,
                    )
                },
            )
        }
    }
}

/**
 * Pushes the device's smart-vial route without popping, so back returns to the education screen.
 */
private fun navigateToDeviceRoute(
    deviceId: String,
    navController: NavController,
) {
    navController.navigate(
        route = DeviceRoutes.SmartVialDeviceRoute(
            deviceId = deviceId,
        ).toRoute(),
    )
}
