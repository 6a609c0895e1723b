/*
 * Builds the notifications-info step of the car diffuser onboarding graph and wires up its
 * callbacks. The screen is wrapped in ExitCarSetupConfirmWrapper and shares the onboarding view
 * model held by CarOnboardingVMScopeManager. Back pops the stack, and continue pushes the
 * setup-complete destination. A confirmed exit runs completeCarOnboarding, which finishes the
 * onboarding work and then closes the shared scope.
 */
package com.daldevio.cardiffuseronboarding.notifications.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder

import com.daldevio.baseui.utility.removeColons
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.common.ExitCarSetupConfirmWrapper
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.navigation.DiffuserSetupCompleteCarDestination
import com.daldevio.cardiffuseronboarding.notifications.CarNotificationsInfoScreen
import com.daldevio.cardiffuseronboarding.utility.CarDiffuserOnBoardingNavigator
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation

import unnamed.CarNotificationsInfoDestination
import unnamed.CarNotificationsInfoGraphDestination

/**
 * The graph itself has no transition. Its only destination is also its start destination, so
 * navigating to the graph route opens the notifications info screen.
 */
fun NavGraphBuilder.addCarNotificationsInfoGraph(
    navController: NavController,
    navigator: CarDiffuserOnBoardingNavigator?,
) {
    navigation(
        startDestination = CarNotificationsInfoDestination.route,
        route = CarNotificationsInfoGraphDestination.route,
        arguments = CarNotificationsInfoGraphDestination.arguments,
        deepLinks = CarNotificationsInfoGraphDestination.deepLinks,
        transition = NavGraphTransitionDefaults.none,
    ) {
        addCarNotificationsInfoDestination(navigator, navController)
    }
}

fun NavGraphBuilder.addCarNotificationsInfoDestination(
    navigator: CarDiffuserOnBoardingNavigator?,
    controller: NavController,
) {
    composable(route = CarNotificationsInfoDestination.route,
        transition = NavGraphTransitionDefaults.slideHorizontalSlowerExit) {
        CarNotificationsInfoContent(navigator, controller, this, it)
    }
}

@Composable
private fun CarNotificationsInfoContent(
    navigator: CarDiffuserOnBoardingNavigator?,
    controller: NavController,
    animatedVisibilityScope: AnimatedVisibilityScope,
    it: NavBackStackEntry,
) {
    // remember limits the lookup to the first composition, so recompositions reuse one view model
    // instance; the scope is created on demand if none is open.
    val diffuserOnboardingViewModel = remember {
        CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
    }
    // completeCarOnboarding is handed over as onExitConfirmed, and the wrapper supplies the
    // onCloseClicked callback for the screen's close button.
    ExitCarSetupConfirmWrapper(
        onExitConfirmed = {
            completeCarOnboarding(diffuserOnboardingViewModel, navigator)
        },
    ) { onCloseClicked ->
        CarNotificationsInfoWithClose(controller, onCloseClicked)
    }
}

@Composable
private fun CarNotificationsInfoWithClose(
    controller: NavController,
    onCloseClicked: () -> Unit,
) = CarNotificationsInfoScreen(
    onBackClicked = { controller.popBackStack() },
    onCloseClicked = onCloseClicked,
    onContinue = { navigateToSetupComplete(controller) },
)

private fun navigateToSetupComplete(controller: NavController) = controller.navigate(
    DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserSetupComplete.getDestination())

/**
 * Copies the details with isConnected taken from the current BLE connection check and leaves the
 * other fields as they were.
 */
private fun DiffuserOnboardingCarViewModel.withConnectionStatus(
    it: DiffuserDetailsData,
) = it.copy(isConnected = isConnectedToBLEDevice())

/**
 * Every view model call comes before clean, and the scope is closed last, so the next vmScope
 * access starts a new scope.
 */
private fun completeCarOnboarding(
    diffuserOnboardingViewModel: DiffuserOnboardingCarViewModel,
    navigator: CarDiffuserOnBoardingNavigator?,
) {
    diffuserOnboardingViewModel.updateDiffuserDetailsDataNew {
        diffuserOnboardingViewModel.withConnectionStatus(it)
    }
    diffuserOnboardingViewModel.tryTriggerMediatorNotificationIfConnected()
    // The MAC address goes through removeColons before it is passed on.
    diffuserOnboardingViewModel.transferBleManagerFromOnboardingScopeToDiffuserIdScope(
        diffuserOnboardingViewModel.diffuserMACAddress.removeColons())
    diffuserOnboardingViewModel.clean()
    // If the navigator is null, the flow is not left, but the scope below is still closed.
    navigator?.leaveCarDiffuserOnBoarding()
    CarOnboardingVMScopeManager.closeScopeIfExists()
}
