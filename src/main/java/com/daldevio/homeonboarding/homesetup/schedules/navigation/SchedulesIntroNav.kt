/*
 * Registers a nested navigation graph holding the schedules intro screen, which reads the device
 * id from the graph's arguments. The screen is left through its buttons or when the shared view
 * model's continue flag turns true. The flag path and the remind-later path use the same rule for
 * the next route: the notifications info screen when the remote feature flag is on and
 * notification permission is being asked for the first time, and otherwise the setup complete
 * destination. Continue hands off to the navigator's schedules setup with the first bay
 * preselected.
 */
package com.daldevio.homeonboarding.homesetup.schedules.navigation

import android.os.Build
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.DimmableTransitionWrapper
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.notifications.NotificationsInfoRoute
import com.daldevio.homeonboarding.homesetup.schedules.common.OnboardingSchedulesIntroViewModel
import com.daldevio.homeonboarding.homesetup.schedules.refresh.SchedulesIntroScreen
import unnamed.DiffuserSetupCompleteDestination
import unnamed.OnboardingSchedulesIntroRoute
import unnamed.SchedulesIntroRoute

/**
 * The view model is passed in rather than created here, so any holder of the same instance can
 * trigger the continue flag. A null navigator turns continue and exit-setup into no-ops.
 */
fun NavGraphBuilder.schedulesIntro(
    navController: NavController,
    onboardingSchedulesIntroViewModel: OnboardingSchedulesIntroViewModel,
    navigator: HomeSetupNavigator?
) {
    // The graph itself gets no transition, while the destination inside defines its own slide
    // animations.
    navigation(
        SchedulesIntroRoute.route,
        OnboardingSchedulesIntroRoute.route,
        OnboardingSchedulesIntroRoute.arguments,
        OnboardingSchedulesIntroRoute.deepLinks,
        NavGraphTransitionDefaults.none
    ) {
        addSchedulesIntroDestination(onboardingSchedulesIntroViewModel, navController, navigator)
    }
}

private fun NavGraphBuilder.addSchedulesIntroDestination(
    model: OnboardingSchedulesIntroViewModel,
    controller: NavController,
    navigator: HomeSetupNavigator?
) {
    // Forward entry slides in over 300 ms and exits use the onboarding exit duration. Popping back
    // reverses the direction, with both pop animations lasting 300 ms.
    composable(
        route = SchedulesIntroRoute.route,
        enterTransition = {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = tween(300)
            )
        },
        exitTransition = {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = tween(NavGraphTransitionDefaults.exitTransitionDurationForOnboarding)
            )
        },
        popEnterTransition = {
            slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                animationSpec = tween(300)
            )
        },
        popExitTransition = {
            slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                animationSpec = tween(300)
            )
        }
    ) { backStackEntry ->
        val shouldContinueToOnboard by model.shouldContinueToOnboardingFromSchedules.collectAsStateWithLifecycle()
        // The deviceId (the graph's argument) is reused for both the notifications route and the setup complete route.
        val args = OnboardingSchedulesIntroRoute.parseArgs(backStackEntry)
        val deviceId = args.deviceId
        // Built once per composition and captured by both the flag effect and the remind-later
        // callback.
        val navArgs = DiffuserSetupCompleteDestination.SetupCompleteArgs(deviceId)

        // True only when the enclosing host provides the DiffuserReset flow variant through the
        // composition local.
        val isResettingDiffuser = LocalHomeSetupFlow.current is HomeSetupFlow.DiffuserReset

        // Notification permission state is only created on Android 13+
        val notificationHandler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 the handler is null, so the first-time check below yields false and
            // navigation always goes to setup complete.
            rememberPuraPermissionState(PermissionType.NOTIFICATION)
        } else null
        
        // Keyed on the flag value, so the effect restarts each time it changes. A true value
        // navigates once and then clears the flag, and the rerun with false does nothing.
        LaunchedEffect(shouldContinueToOnboard) {
            if (shouldContinueToOnboard) {
                // Comparing with == true turns a null handler into false instead of failing.
                val shouldShowNotificationPermissionScreen =
                    FeatureFlags.Remote.schedulesIntro.homeOnboarding &&
                        notificationHandler?.isFirstTimeAsking == true
                
                if (shouldShowNotificationPermissionScreen) {
                    val args = NotificationsInfoRoute.Args(deviceId)
                    controller.navigate(NotificationsInfoRoute.route(args))
                } else {
                    controller.navigate(DiffuserSetupCompleteDestination.routeFor(navArgs))
                }
                // Clearing after navigating lets a later true be seen as a change; without it, a
                // repeated request would not re-run this effect.
                model.updateShouldContinueToOnboardingFromSchedules(false)
            }
        }

        DimmableTransitionWrapper { startDimAlpha ->
            LaunchedEffect(shouldContinueToOnboard) {
                if (shouldContinueToOnboard) {
                    // Keyed on the same flag as the navigation effect, so dimming starts for the
                    // flag-driven exit just as it does for button-driven exits.
                    startDimAlpha()
                }
            }
            // The schedules set-up is told whether this set-up is a diffuser reset.
            SchedulesIntroScreen(
                onContinueClick = {
                    startDimAlpha()
                    navigator?.openOnboardingSchedulesSetup(deviceId, preselectedBayType = DiffuserBayType.FIRST_BAY, isResettingDiffuser = isResettingDiffuser)
                },
                onRemindLater = {
                    startDimAlpha()
                    val shouldShowNotificationPermissionScreen =
                        FeatureFlags.Remote.schedulesIntro.homeOnboarding &&
                            notificationHandler?.isFirstTimeAsking == true
                    if (shouldShowNotificationPermissionScreen) {
                        // Remind-later repeats the flag path's route choice, but it never reads or
                        // clears the view model flag.
                        val args = NotificationsInfoRoute.Args(deviceId)
                        controller.navigate(NotificationsInfoRoute.route(args))
                    } else {
                        // navArgs carries only the device id into the setup complete destination.
                        controller.navigate(DiffuserSetupCompleteDestination.routeFor(navArgs))
                    }
                },
                onBackClick = {
                    controller.popBackStack()
                },
                onExitSetupConfirmed = {
                    navigator?.leaveOnboarding()
                }
            )
        }
    }
}
