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
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow

/**
 * Nested graph for fragrance setup. Every screen in it reads deviceId through
 * FragranceSetupDestination.parseArguments, so each route must carry those arguments.
 */
fun NavGraphBuilder.diffuserFragranceSetup(
    navController: NavHostController,
    callbacks: SetupFlowCallbacks?,
    diffuserModel: DiffuserModel
) {
    styledNavigation(
        startDestination = DiffuserSetupDestination.route,
        route = FragranceSetupDestination.route,
        arguments = FragranceSetupDestination.arguments,
        style = DestinationStyle.forGraph()
    ) {
        this.buildFragranceSetupGraph(diffuserModel, navController, callbacks)
    }
}

fun NavGraphBuilder.buildFragranceSetupGraph(
    diffuserModel: DiffuserModel,
    navController: NavHostController,
    callbacks: SetupFlowCallbacks?
) {
    // Enter, exit and pop-enter transitions depend on diffuserModel. Pop-exit always slides,
    // PURA_3 included.
    composable(
        route = DiffuserSetupDestination.toRoutePattern(),
        enterTransition = { fadeInTransition(diffuserModel, this) },
        exitTransition = { slideInTransition(diffuserModel, this) },
        popEnterTransition = { fadeOutTransition(diffuserModel, this) },
        popExitTransition = { slideOutTransition(this) }
    ) { backStackEntry ->
        val deviceId = FragranceSetupDestination.parseArguments(backStackEntry).deviceId
        // The branching below uses the model from LocalSetupFlow, not the diffuserModel parameter
        // that drives the transitions.
        val setupFlow = LocalSetupFlow.current
        FragranceSetupMainScreen(
            onNavigateUp = { navController.V() },
            onBack = { invokeBack(callbacks) },
            onOpenSchedules = {
                if (setupFlow.model == DiffuserModel.PURA_PLUS) {
                    navController.navigate(
                        ManualLeftControlEducationPlusDestination.buildPath(
                            FragranceSetupDestination.Args(deviceId)
                        )
                    )
                } else {
                    // Read when onOpenSchedules fires, so a flag change before the tap is
                    // honoured.
                    val config = FeatureFlags.Remote.scheduleCreationInOnboardingConfig
                    // Models with schedule creation enabled for onboarding go to the schedules intro
                    val shouldHandle = when {
                        setupFlow.model == DiffuserModel.PURA_MINI && config.mini -> true
                        setupFlow.model == DiffuserModel.PURA_4 && config.wallV4 -> true
                        setupFlow.model == DiffuserModel.PURA_3 && config.wallV3 -> true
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
                        // A model not matched above, or one whose flag is off, skips schedules and
                        // goes straight to setup complete.
                        navController.navigate(
                            DiffuserSetupCompleteDestination.routeFor(
                                DiffuserSetupCompleteDestination.DiffuserSetupCompleteArgs(deviceId)
                            )
                        )
                    }
                }
            },
            onContactUs = { openContactUs(callbacks) },
            deviceId = deviceId
        )
    }
    styledComposable(
        route = ManualLeftControlEducationPlusDestination.route,
        style = DestinationStyle.forScreen()
    ) { backStackEntry ->
        val deviceId = FragranceSetupDestination.parseArguments(backStackEntry).deviceId
        ManualLeftControlEducationPlusScreen(
            onBack = { navController.V() },
            onNext = {
                navController.navigate(
                    ManualRightControlEducationPlusRoute.buildPath(FragranceSetupDestination.Args(deviceId))
                )
            }
        )
    }
    styledComposable(
        route = ManualRightControlEducationPlusRoute.route,
        style = DestinationStyle.forScreen()
    ) { backStackEntry ->
        val deviceId = FragranceSetupDestination.parseArguments(backStackEntry).deviceId
        ManualRightControlEducationPlusScreen(
            onBack = { navController.V() },
            onNext = {
                navController.navigate(
                    PlusFragranceSetupFinishDestination.buildPath(FragranceSetupDestination.Args(deviceId))
                )
            }
        )
    }
    composable(
        route = PlusFragranceSetupFinishDestination.route,
        enterTransition = { fadeInEnter(this) },
        exitTransition = { slideInEnter(this) },
        popEnterTransition = { fadeOutExit(this) },
        popExitTransition = { slideOutExit(this) }
    ) { backStackEntry ->
        val deviceId = FragranceSetupDestination.parseArguments(backStackEntry).deviceId
        // Read during composition here, whereas the main screen reads it on tap. Both routes are
        // built up front and only one is navigated to.
        val scheduleConfig = FeatureFlags.Remote.scheduleCreationInOnboardingConfig
        val schedulesIntroRoute = OnboardingSchedulesIntroRoute.buildPath(
            OnboardingSchedulesIntroRoute.SchedulesIntroArgs(deviceId)
        )
        val setupCompleteRoute = PlusSetupCompleteDestination.buildPath(
            DiffuserSetupCompleteDestination.DiffuserSetupCompleteArgs(deviceId)
        )
        PlusFragranceSetupFinishScreen(
            onBack = { navController.V() },
            onNext = {
                navController.navigate(if (scheduleConfig.plus) schedulesIntroRoute else setupCompleteRoute)
            }
        )
    }
}

// No custom transitions for PURA_3
fun fadeInTransition(
    model: DiffuserModel,
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): EnterTransition? {
    // Returning null leaves PURA_3 with the transition set on the enclosing graph or NavHost.
    if (model != DiffuserModel.PURA_3) {
        // Despite the name, this slides in along SlideDirection.c() over 300 ms.
        return scope.slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.c(), animationSpec = tween(300))
    }
    return null
}

fun slideInTransition(
    model: DiffuserModel,
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): ExitTransition? {
    // Used as the exit transition: fades out over 300 ms, or null for PURA_3.
    if (model != DiffuserModel.PURA_3) {
        return fadeOut(animationSpec = tween(300))
    }
    return null
}

fun fadeOutTransition(
    model: DiffuserModel,
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): EnterTransition? {
    // Used as pop-enter: fades in with the default fadeIn spec, not the 300 ms tween.
    if (model != DiffuserModel.PURA_3) {
        return fadeIn()
    }
    return null
}

/**
 * This has no model check, so the pop-exit slide applies to every model.
 */
fun slideOutTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return scope.slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.d(), animationSpec = tween(300))
}

/**
 * These four mirror the model-aware versions without the PURA_3 exception. They are used for the
 * Plus finish screen.
 */
fun fadeInEnter(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return scope.slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.c(), animationSpec = tween(300))
}

fun slideInEnter(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return fadeOut(animationSpec = tween(300))
}

fun fadeOutExit(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return fadeIn()
}

fun slideOutExit(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return scope.slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.d(), animationSpec = tween(300))
}

/**
 * When callbacks is null, back does nothing.
 */
private fun invokeBack(callbacks: SetupFlowCallbacks?) {
    callbacks?.onBack()
}

/**
 * Opens the contact page with a vertical slide. Nothing happens when callbacks is null.
 */
private fun openContactUs(callbacks: SetupFlowCallbacks?) {
    callbacks?.openUrl("https://help.example/en/contact-us", AnimationType.ANIM_SLIDE_VERTICAL)
}
