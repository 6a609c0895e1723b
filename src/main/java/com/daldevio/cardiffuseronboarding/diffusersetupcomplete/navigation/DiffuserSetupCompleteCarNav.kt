/*
 * Registers a nested navigation graph for the last car diffuser onboarding steps, which runs from
 * the safety message to manual control and then to setup complete or the schedules intro. The
 * safety and manual control screens get their view models from the scope held by
 * CarOnboardingVMScopeManager, and the safety model takes its MAC address, details and name from
 * the shared onboarding model. Exiting from manual control hands the BLE manager over, cleans the
 * shared model and closes that scope. Leaving onboarding always goes through the nullable
 * navigator, so with a null navigator those actions do nothing.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.navigation

import android.os.Build
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.utility.removeColons
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.common.ExitCarSetupConfirmWrapper
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyViewModel
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh.CarDiffuserManualControlScreen
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh.CarDiffuserSafetyMessageScreen
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh.CarDiffuserSetupCompleteScreen
import com.daldevio.cardiffuseronboarding.utility.CarDiffuserOnBoardingNavigator
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import unnamed.SchedulesIntroDestination

fun NavGraphBuilder.diffuserSetupCompleteCar(
    navController: NavController,
    carDiffuserOnBoardingNavigator: CarDiffuserOnBoardingNavigator?,
) {
    // The graph opens on the safety message screen because startDestination names that child
    // route, not the base route.
    navigation(
        startDestination = DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserSafetyMessage.route,
        route = DiffuserSetupCompleteCarDestination.route,
        arguments = DiffuserSetupCompleteCarDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
        addSubDestinations(carDiffuserOnBoardingNavigator, navController)
    }
}

private fun NavGraphBuilder.addSubDestinations(
    navigator: CarDiffuserOnBoardingNavigator?,
    controller: NavController
) {
    composable(
        DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserSafetyMessage.route,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
        // remember keeps the instance taken from the onboarding scope across recompositions, so
        // the lookup is not repeated while this destination stays composed.
        val diffuserOnboardingCarViewModel: DiffuserOnboardingCarViewModel = remember {
            CarOnboardingVMScopeManager.vmScope.get()
        }
        val diffuserSafetyViewModel: DiffuserSafetyViewModel = remember {
            CarOnboardingVMScopeManager.vmScope.get()
        }
        // These assignments run on every recomposition and copy the parent's current values each
        // time; diffuserDetailsData is read as its value at that moment.
        diffuserSafetyViewModel.diffuserMACAddress =
            diffuserOnboardingCarViewModel.diffuserMACAddress
        diffuserSafetyViewModel.updateDiffuserDetailsData(
            diffuserOnboardingCarViewModel.diffuserDetailsData.value
        )
        diffuserSafetyViewModel.diffuserName = diffuserOnboardingCarViewModel.diffuserName

        // The wrapper hands its close action to the content as it, and the screen uses it as
        // onCloseClicked.
        ExitCarSetupConfirmWrapper(onExitConfirmed = {
            navigator?.leaveCarDiffuserOnBoarding()
        }
        ) {
            // Back pops the stack, and success moves forward to manual control instead of
            // finishing onboarding.
            CarDiffuserSafetyMessageScreen(
                onCloseClicked = it,
                onExitCarOnboarding = {
                    navigator?.leaveCarDiffuserOnBoarding()
                },
                onBackClick = {
                    controller.popBackStack()
                },
                onOnBoardingSuccess = {
                    controller.navigate(DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserManualControl.getDestination())
                },
                diffuserSafetyMessageViewModel = diffuserSafetyViewModel
            )
        }
    }

    composable(
        DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserManualControl.route,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
        val parentViewModel: DiffuserOnboardingCarViewModel = remember {
            CarOnboardingVMScopeManager.vmScope.get()
        }

        // On confirmed exit the steps run in this order: store the connection state, notify the
        // mediator if connected, move the BLE manager to the scope keyed by the MAC without
        // colons, clean, and leave onboarding. The scope is closed only after all calls on
        // parentViewModel are done.
        ExitCarSetupConfirmWrapper(onExitConfirmed = {
            parentViewModel.updateDiffuserDetailsDataNew {
                // Only isConnected is replaced, with the current BLE check, and copy keeps every
                // other field.
                it.copy(
                    isConnected = parentViewModel.isConnectedToBLEDevice()
                )
            }
            parentViewModel.tryTriggerMediatorNotificationIfConnected()
            // Hand the BLE manager over from the onboarding scope to the one keyed by the diffuser id
            parentViewModel.transferBleManagerFromOnboardingScopeToDiffuserIdScope(
                parentViewModel.diffuserMACAddress.removeColons()
            )
            parentViewModel.clean()
            navigator?.leaveCarDiffuserOnBoarding()
            CarOnboardingVMScopeManager.closeScopeIfExists()
        }) { onCloseClick ->
            val notificationPermissionState =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Notification permission is a runtime permission only from API 33. Below that
                    // the state stays null, the check in onContinueClicked is false, and the schedules
                    // intro is never shown.
                    rememberPuraPermissionState(PermissionType.NOTIFICATION)
                } else null

            // Continue goes to the schedules intro only when the car onboarding remote flag is on
            // and notification permission has never been asked. On API 32 the state is null, so it
            // goes to setup complete.
            CarDiffuserManualControlScreen(
                onContinueClicked = {
                    if (FeatureFlags.Remote.schedulesIntro.carOnboarding &&
                        notificationPermissionState?.isFirstTimeAsking == true
                    ) {
                        controller.navigate(SchedulesIntroDestination.getDestination())
                    } else {
                        controller.navigate(DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserSetupComplete.getDestination())
                    }
                },
                onCloseClicked = { onCloseClick() },
                onBackClicked = { controller.popBackStack() },
            )
        }
    }

    composable(
        DiffuserSetupCompleteCarDestination.SubDestinations.DiffuserSetupComplete.route,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
        // The final screen has only a finish action, and it leaves onboarding through the
        // navigator.
        CarDiffuserSetupCompleteScreen(
            onFinishClicked = {
                navigator?.leaveCarDiffuserOnBoarding()
            },
        )
    }
}
