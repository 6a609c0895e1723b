/*
 * Registers the fragrance-setup steps of home onboarding as a nested navigation graph. The graph's
 * entry carries the arguments: the main screen reads the device id from it, and each later screen
 * gets the id again through the route it is navigated to. After the main screen, PURA_PLUS devices
 * go through three manual-control education screens, while other models go to the schedules intro
 * or the setup-complete screen, depending on remote feature flags. Top-level helpers supply the
 * slide and fade animations, and some of them vary with the diffuser model.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.daldevio.designsystem.utility.composable
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.AnimationTypeEnum
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common.FragranceSetupMainScreen
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus.ManualButtonIntensityEducationPlusScreen
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus.ManualLeftButtonEducationPlusScreen
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus.ManualRightButtonEducationPlusScreen
import org.koin.androidx.compose.koinViewModel

/** The main fragrance screen's route inside the graph, whose route carries the arguments. */
private const val FRAGRANCE_SETUP_MAIN_ROUTE = "FragranceSetupMain"

/**
 * Groups the steps under FragranceSetupDestination.route, so callers navigate to the graph rather
 * than to one screen, and the graph's own entry holds the arguments.
 */
fun NavGraphBuilder.diffuserFragranceSetup(
    navController: NavHostController,
    callbacks: HomeSetupNavigator?,
    diffuserModel: DiffuserModel
) {
    // Opening the graph lands on the main screen; the graph itself uses no transition, and each
    // screen below sets its own.
    navigation(
        startDestination = FRAGRANCE_SETUP_MAIN_ROUTE,
        route = FragranceSetupDestination.route,
        arguments = FragranceSetupDestination.arguments,
        transition = NavGraphTransitionDefaults.none,
    ) {
        this.buildFragranceSetupGraph(diffuserModel, navController, callbacks)
    }
}

fun NavGraphBuilder.buildFragranceSetupGraph(
    diffuserModel: DiffuserModel,
    navController: NavHostController,
    callbacks: HomeSetupNavigator?
) {
    // For PURA_3 the first three transition helpers return null, while the pop-exit slide toward
    // End applies to every model.
    composable(
        route = FRAGRANCE_SETUP_MAIN_ROUTE,
        enterTransition = { fadeInTransition(diffuserModel, this) },
        exitTransition = { slideInTransition(diffuserModel, this) },
        popEnterTransition = { fadeOutTransition(diffuserModel, this) },
        popExitTransition = { slideOutTransition(this) }
    ) { backStackEntry ->
        // The arguments live on the graph entry; this screen's route carries none.
        val deviceId = FragranceSetupDestination.parseArguments(navController.getBackStackEntry(FragranceSetupDestination.route)).deviceId
        // The branching below uses the model from LocalHomeSetupFlow, not the diffuserModel parameter
        // that drives the transitions.
        val setupFlow = LocalHomeSetupFlow.current
        FragranceSetupMainScreen(
            onBackButtonClicked = { navController.navigateUp() },
            onDismissClicked = { invokeBack(setupFlow, callbacks) },
            onContinueButtonClicked = {
                if (setupFlow.deviceType == DiffuserModel.PURA_PLUS) {
                    // Plus devices always start the manual-control education chain here, whatever
                    // the schedule flags say.
                    navController.navigate(
                        ManualLeftControlEducationPlusDestination.buildRoute(
                            FragranceSetupDestination.FragranceSetupArgs(deviceId)
                        )
                    )
                } else {
                    // Example: a PURA_4 with config.wallV4 true goes to the schedules intro; with
                    // wallV4 false, or for any type not matched below, it goes to setup complete.
                    val config = FeatureFlags.Remote.scheduleCreationInOnboardingConfig
                    // Models with schedule creation enabled for onboarding go to the schedules intro
                    val shouldHandle = when {
                        setupFlow.deviceType == DiffuserModel.PURA_MINI && config.mini -> true
                        setupFlow.deviceType == DiffuserModel.PURA_4 && config.wallV4 -> true
                        setupFlow.deviceType == DiffuserModel.PURA_3 && config.wallV3 -> true
                        else -> false
                    }
                    if (shouldHandle) {
                        navController.navigate(
                            OnboardingSchedulesIntroRoute.buildPath(
                                OnboardingSchedulesIntroRoute.SchedulesIntroArgs(
                                    deviceId
                                )
                            )
                        )
                    } else {
                        navController.navigate(
                            DiffuserSetupCompleteDestination.routeFor(
                                DiffuserSetupCompleteDestination.SetupCompleteArgs(deviceId)
                            )
                        )
                    }
                }
            },
            onContactSupportClicked = { openContactUs(callbacks) },
            deviceID = deviceId,
            viewModel = koinViewModel(),
        )
    }
    // The left and right control screens read deviceId from their own entry, since the navigate
    // call built their route from FragranceSetupArgs, and they slide horizontally in both
    // directions.
    composable(
        route = ManualLeftControlEducationPlusDestination.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) { backStackEntry ->
        val deviceId = FragranceSetupDestination.parseArguments(backStackEntry).deviceId
        val setupFlow = LocalHomeSetupFlow.current
        // Back pops only one screen; confirming exit leaves the whole setup through leaveSetup.
        ManualLeftButtonEducationPlusScreen(
            onBackButtonClicked = { navController.navigateUp() },
            onExitSetupConfirmed = { leaveSetup(setupFlow, callbacks) },
            onNextButtonClicked = {
                navController.navigate(
                    ManualRightControlEducationPlusRoute.buildPath(FragranceSetupDestination.FragranceSetupArgs(deviceId))
                )
            }
        )
    }
    // Next leads to the finish screen and carries the same deviceId forward.
    composable(
        route = ManualRightControlEducationPlusRoute.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) { backStackEntry ->
        val deviceId = FragranceSetupDestination.parseArguments(backStackEntry).deviceId
        val setupFlow = LocalHomeSetupFlow.current
        ManualRightButtonEducationPlusScreen(
            onBackButtonClicked = { navController.navigateUp() },
            onExitSetupConfirmed = { leaveSetup(setupFlow, callbacks) },
            onNextButtonClicked = {
                navController.navigate(
                    PlusFragranceSetupFinishDestination.buildPath(FragranceSetupDestination.FragranceSetupArgs(deviceId))
                )
            }
        )
    }
    // The finish screen uses the fixed helpers, so its animations do not depend on the diffuser
    // model.
    composable(
        route = PlusFragranceSetupFinishDestination.route,
        enterTransition = { fadeInEnter(this) },
        exitTransition = { slideInEnter(this) },
        popEnterTransition = { fadeOutExit(this) },
        popExitTransition = { slideOutExit(this) }
    ) { backStackEntry ->
        val deviceId = FragranceSetupDestination.parseArguments(backStackEntry).deviceId
        // The flag and both routes are read when this screen composes, so a Next click uses the
        // values from the latest composition rather than reading the flag at click time.
        val scheduleConfig = FeatureFlags.Remote.scheduleCreationInOnboardingConfig
        val schedulesIntroRoute = OnboardingSchedulesIntroRoute.buildPath(
            OnboardingSchedulesIntroRoute.SchedulesIntroArgs(deviceId)
        )
        val setupCompleteRoute = DiffuserSetupCompleteDestination.routeFor(
            DiffuserSetupCompleteDestination.SetupCompleteArgs(deviceId)
        )
        val setupFlow = LocalHomeSetupFlow.current
        // Example: with scheduleConfig.plus true, Next opens the schedules intro for this
        // deviceId; otherwise it opens setup complete.
        ManualButtonIntensityEducationPlusScreen(
            onBackButtonClicked = { navController.navigateUp() },
            onNextButtonClicked = {
                navController.navigate(if (scheduleConfig.plus) schedulesIntroRoute else setupCompleteRoute)
            },
            onExitSetupConfirmed = { leaveSetup(setupFlow, callbacks) }
        )
    }
}

// No custom transitions for PURA_3
fun fadeInTransition(
    model: DiffuserModel,
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): EnterTransition? {
    // Every model other than PURA_3, including PURA_PLUS and PURA_MINI, gets the slide.
    if (model != DiffuserModel.PURA_3) {
        // Despite the name, this slides in along SlideDirection.Start over 300 ms.
        return scope.slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, animationSpec = tween(300))
    }
    return null
}

/**
 * Used as the exit transition: it fades the outgoing screen out over 300 ms, except for PURA_3,
 * which gets null; scope is not read.
 */
fun slideInTransition(
    model: DiffuserModel,
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): ExitTransition? {
    if (model != DiffuserModel.PURA_3) {
        return fadeOut(animationSpec = tween(300))
    }
    return null
}

/**
 * Used on pop-enter: a fade-in with default timing for every model except PURA_3.
 */
fun fadeOutTransition(
    model: DiffuserModel,
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): EnterTransition? {
    if (model != DiffuserModel.PURA_3) {
        return fadeIn()
    }
    return null
}

/**
 * Pop-exit slides the screen out toward SlideDirection.End over 300 ms, whatever the model.
 */
fun slideOutTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return scope.slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, animationSpec = tween(300))
}

/**
 * fadeInEnter through slideOutExit repeat the four main-screen animations without the PURA_3
 * check, for use on the Plus finish screen; this one slides in toward Start over 300 ms.
 */
fun fadeInEnter(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return scope.slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, animationSpec = tween(300))
}

/**
 * Returns a 300 ms fade-out; the scope is not used.
 */
fun slideInEnter(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return fadeOut(animationSpec = tween(300))
}

/**
 * Returns a fade-in with default timing; the scope is not used.
 */
fun fadeOutExit(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return fadeIn()
}

/**
 * The same 300 ms slide toward End as slideOutTransition.
 */
fun slideOutExit(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return scope.slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, animationSpec = tween(300))
}

/**
 * Forwards straight to leaveSetup, so dismissing the main screen ends setup the same way as
 * confirming exit on the education screens.
 */
private fun invokeBack(setupFlow: HomeSetupFlow, callbacks: HomeSetupNavigator?) {
    leaveSetup(setupFlow, callbacks)
}

/**
 * With null callbacks the safe call skips opening the chat, so the support button does nothing;
 * otherwise it opens the contact-us page with a vertical slide animation.
 */
private fun openContactUs(callbacks: HomeSetupNavigator?) {
    callbacks?.openChat("https://help.example/en/contact-us", AnimationTypeEnum.ANIM_SLIDE_VERTICAL)
}
