/*
 * Registers the set-name step of car diffuser onboarding as a nested graph with one screen and
 * wires its back, close and save actions. Back pops the stack, save moves to the fragrance info
 * screen, and a confirmed exit hands off to the onboarding navigator.
 */
package com.daldevio.cardiffuseronboarding.diffusersetname.navigation

import androidx.navigation.NavController

import com.daldevio.cardiffuseronboarding.common.ExitCarSetupConfirmWrapper
import com.daldevio.cardiffuseronboarding.diffuserfragrance.navigation.DiffuserFragranceSetupCarDestination
import com.daldevio.cardiffuseronboarding.diffusersetname.car.refresh.CarDiffuserSetNameScreen
import com.daldevio.cardiffuseronboarding.utility.CarDiffuserOnBoardingNavigator
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation

import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.diffuserSetNameCar(
  navController: NavController,
  carDiffuserOnBoardingNavigator: CarDiffuserOnBoardingNavigator?
) {
  // The nested graph starts at the car sub-route, so navigating to the graph route opens the name
  // screen directly.
  navigation(
    startDestination = DiffuserSetNameCarDestination.SubDestinations.DiffuserSetNameCar.route,
    route = DiffuserSetNameCarDestination.route,
    arguments = DiffuserSetNameCarDestination.arguments,
    transition = NavGraphTransitionDefaults.slideHorizontal
  ) {
    composable(
      route = DiffuserSetNameCarDestination.SubDestinations.DiffuserSetNameCar.route,
      transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
      // The wrapper supplies the close callback that is handed to the screen. The navigator may be
      // null, and then a confirmed exit does nothing.
      ExitCarSetupConfirmWrapper(
        onExitConfirmed = { carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding() }) { onCloseClicked ->
        CarDiffuserSetNameScreen(
          onBackClick = { navController.popBackStack() },
          onCloseClicked = onCloseClicked,
          onSaveClicked = {
            navController.navigate(
              DiffuserFragranceSetupCarDestination.SubDestinations.DiffuserFragranceInfo.route
            )
          }
        )
      }
    }
  }
}
