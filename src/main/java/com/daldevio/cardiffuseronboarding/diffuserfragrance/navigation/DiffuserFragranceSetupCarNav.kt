/*
 * Registers the car fragrance setup as a nested navigation graph whose start and only screen shows
 * fragrance info inside an exit-confirmation wrapper. Both exit paths end in the same
 * leaveCarDiffuserOnBoarding call on an optional navigator. Back pops the NavController stack, and
 * continue moves on to the safety message route of the setup-complete graph.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.cardiffuseronboarding.common.ExitCarSetupConfirmWrapper
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.CarDiffuserFragranceInfoScreen
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.navigation.DiffuserSetupCompleteCarDestination
import com.daldevio.cardiffuseronboarding.utility.CarDiffuserOnBoardingNavigator
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation

/**
 * With a null navigator both exit paths do nothing, while back and continue still work through
 * navController.
 */
fun NavGraphBuilder.diffuserFragranceSetupCar(
    navController: NavController,
    carDiffuserOnBoardingNavigator: CarDiffuserOnBoardingNavigator?
) {
    // startDestination must name a route registered inside this block, which here is the info
    // screen added below.
    navigation(
        startDestination = DiffuserFragranceSetupCarDestination.SubDestinations.DiffuserFragranceInfo.route,
        route = DiffuserFragranceSetupCarDestination.route,
        arguments = DiffuserFragranceSetupCarDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
        addDiffuserFragranceInfoDestination(
            navigator = carDiffuserOnBoardingNavigator,
            navController = navController
        )
    }
}

private fun NavGraphBuilder.addDiffuserFragranceInfoDestination(
    navigator: CarDiffuserOnBoardingNavigator?,
    navController: NavController
) {
    composable(
        route = DiffuserFragranceSetupCarDestination.SubDestinations.DiffuserFragranceInfo.route,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {

        // Closing goes through the wrapper's onClose. Onboarding is left from the wrapper's
        // onExitConfirmed or from the screen's own onExitCarOnboarding.
        ExitCarSetupConfirmWrapper(
            onExitConfirmed = {
                exitOnboardingFromConfirm(navigator)
            }
        ) { onClose ->
            CarDiffuserFragranceInfoScreen(
                onCloseClicked = onClose,
                onBackClick = { navController.popBackStack() },
                onExitCarOnboarding = {
                    exitOnboardingFromScreen(navigator)
                },
                onContinueButtonClicked = {
                    navigateToSafetyMessage(navController)
                }
            )
        }
    }
}

/**
 * Both exit helpers make the same null-safe call, so without a navigator an exit leaves the user
 * on this screen.
 */
private fun exitOnboardingFromConfirm(navigator: CarDiffuserOnBoardingNavigator?) {
    navigator?.leaveCarDiffuserOnBoarding()
}

private fun exitOnboardingFromScreen(navigator: CarDiffuserOnBoardingNavigator?) {
    navigator?.leaveCarDiffuserOnBoarding()
}

private fun navigateToSafetyMessage(navController: NavController) {
    // This targets another graph's route, so that graph must be registered in the same
    // NavController host or navigation fails.
    navController.navigate(
        DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserSafetyMessage.route
    )
}
