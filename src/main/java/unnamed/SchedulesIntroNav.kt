/*
 * Registers a nested navigation graph for the onboarding schedules intro, whose one destination is
 * the schedules intro screen. That screen reads the device id from its back-stack arguments and
 * checks the home setup state for a diffuser reset. It navigates to the setup-complete destination
 * when the set-up button is tapped or when the view model's visible flag turns true. Skipping
 * hands the device id, first bay and reset flag to the setup flow callbacks, and back pops the
 * stack.
 */
package unnamed

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.isDiffuserReset

fun NavGraphBuilder.registerSchedulesIntroRoute(
    navController: NavController,
    onboardingSchedulesIntroViewModel: OnboardingSchedulesIntroViewModel,
    setupFlowCallbacks: SetupFlowCallbacks?
) {
    navigation(
        SchedulesIntroScreenRoute.route,
        OnboardingSchedulesIntroRoute.route,
        OnboardingSchedulesIntroRoute.arguments,
        OnboardingSchedulesIntroRoute.deepLinks,
        NavTransitions.emptyTransitions
    ) {
        schedulesIntroDestination(
            onboardingSchedulesIntroViewModel = onboardingSchedulesIntroViewModel,
            navController = navController,
            setupFlowCallbacks = setupFlowCallbacks
        )
    }
}

fun NavGraphBuilder.schedulesIntroDestination(
    onboardingSchedulesIntroViewModel: OnboardingSchedulesIntroViewModel,
    navController: NavController,
    setupFlowCallbacks: SetupFlowCallbacks?
) {
    composable(
        route = SchedulesIntroScreenRoute.route,
        enterTransition = { fadeIn() },
        exitTransition = { fadeOut(tween(300)) },
        popEnterTransition = { androidx.compose.animation.g.D() },
        popExitTransition = { fadeOut() }
    ) { backStackEntry ->
        val visible = onboardingSchedulesIntroViewModel.visible.collectAsStateWithLifecycle()

        // Only deviceId is carried over into the setup-complete arguments; any other parsed values
        // are not passed on.
        val args = DiffuserSetupCompleteDestination.Args.argsFrom(backStackEntry)
        val diffuserSetupCompleteArgs = DiffuserSetupCompleteDestination.Args(args.deviceId)

        // Read during composition, so the skip callback below uses the value from the latest
        // recomposition.
        val diffuserReset =
            HomeSetupStateHolder.state.current.isDiffuserReset()

        // The effect restarts whenever the flag changes and navigates only when it is true. A
        // change from false to true navigates once, while recompositions that keep it true do not
        // navigate again.
        LaunchedEffect(visible.value) {
            if (visible.value) {
                navController.navigate(DiffuserSetupCompleteDestination.Args.routeFor(diffuserSetupCompleteArgs))
            }
        }

        // If setupFlowCallbacks is null, the skip button does nothing, and skipping always names
        // the first bay.
        SchedulesIntroScreen(
            doNotSetUpSchedulesOnClick = {
                setupFlowCallbacks?.skipSchedules(
                    args.deviceId,
                    DiffuserBayType.FIRST_BAY,
                    diffuserReset
                )
            },
            setUpSChedulesOnClick = {
                navController.navigate(
                    DiffuserSetupCompleteDestination.Args.routeFor(
                        diffuserSetupCompleteArgs
                    )
                )
            },
            backHandlerOnClick = {
                navController.popBackStack()
            }
        )
    }
}
