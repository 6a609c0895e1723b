package com.daldevio.homeonboarding.homesetup.education.smartvial

import androidx.navigation.NavController
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import unnamed.CoverRemovalEducationPlusScreen
import unnamed.FragranceSetupDestination
import androidx.navigation.NavGraphBuilder

/** The cover-removal screen's route inside the graph, whose route carries the arguments. */
const val COVER_REMOVAL_EDUCATION_ROUTE = "CoverRemovalEducation"

fun NavGraphBuilder.smartVialEducation(
    navController: NavController,
    startDestination: String,
) {
    // The caller picks the first screen. The graph and its screens share the same horizontal
    // slide.
    navigation(
        startDestination = startDestination,
        route = SmartVialEducationDestination.route,
        arguments = SmartVialEducationDestination.arguments,
        deepLinks = SmartVialEducationDestination.deepLinks,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        composable(
            route = COVER_REMOVAL_EDUCATION_ROUTE,
            transition = NavGraphTransitionDefaults.slideHorizontal,
        ) {
            // The arguments live on the graph entry; this screen's route carries none.
            val arguments = SmartVialEducationDestination.getArgs(navController.getBackStackEntry(SmartVialEducationDestination.route))
            // The next-click lambda captures this ID, so the fragrance set-up gets the graph's ID.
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
 * Pushes the device's fragrance set-up (where its smart vials are read) without popping, so back returns to the education screen.
 */
private fun navigateToDeviceRoute(
    deviceId: String,
    navController: NavController,
) {
    navController.navigate(
        route = FragranceSetupDestination.buildRoute(
            FragranceSetupDestination.FragranceSetupArgs(deviceId = deviceId),
        ),
    )
}
