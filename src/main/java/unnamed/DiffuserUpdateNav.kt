package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import org.koin.androidx.compose.navigation.koinNavViewModel
import org.koin.core.parameter.parametersOf

/**
 * DiffuserUpdateNav - Navigation registration for Update Notification screen.
 *
 * Parameters:
 * - deviceId: The diffuser's device ID
 * - hwVersion: Hardware version
 */
fun NavGraphBuilder.diffuserUpdate(navController: NavController) {
    // The composable inside registers NavRoutes.diffuserUpdate.route, so the update screen is this
    // graph's only destination.
    navigation(
        NavRoutes.diffuserUpdate.route,
        DiffuserUpdateDestination.routeTemplate,
        DiffuserUpdateDestination.arguments,
        DiffuserUpdateDestination.deepLinks,
        NavTransitions.instance.emptyTransitions,
    ) {
        diffuserUpdateGraph(navController)
    }
}

private fun NavGraphBuilder.diffuserUpdateGraph(navController: NavController) {
    composable(
        route = NavRoutes.diffuserUpdate.route,
        enterTransition = { enterTransition() },
        exitTransition = { exitTransition() },
        popEnterTransition = { popEnterTransition() },
        popExitTransition = { popExitTransition() },
    ) { backStackEntry ->
        val setupFlow = LocalSetupFlow.current
        // deviceId and hwVersion come from the back stack entry's arguments. Both feed the view
        // model and the learn-more route.
        val args = DiffuserUpdateDestination.decodeArgs(backStackEntry)
        val deviceId = args.deviceId
        val analyticsFlow = LocalSetupFlow.current.toAnalyticsFlow()
        // The view model is scoped to this back stack entry. The parameter order must match its
        // Koin definition: deviceId, analyticsFlow, hwVersion.
        val viewModel: DiffuserOtaUpdateViewModel = koinNavViewModel {
            parametersOf(deviceId, analyticsFlow, args.hwVersion)
        }

        UpdateNotificationScreen(
            onNavigateToSetup = { navigateToSetup(setupFlow, deviceId, navController) },
            onLearnMore = {
                navController.navigate(
                    LearnMoreCarouselNavigation.buildRoute(
                        LearnMoreCarouselNavigation.LearnMoreCarouselArgs(
                            deviceId = deviceId,
                            hwVersion = args.hwVersion
                        )
                    )
                )
            },
            onBack = { navController.popBackStack() },
            viewModel = viewModel,
        )
    }
}

private fun navigateToSetup(setupFlow: SetupFlow, deviceId: String, navController: NavController) {
    // PURA_3 goes to fragrance setup and PURA_PLUS to its update route. Every other model goes to
    // smart vial education. Each call pushes on top of this entry, so back returns here.
    when (setupFlow.deviceModel) {
        DiffuserModel.PURA_3 -> {
            navController.navigate(
                FragranceSetupDestination.buildRoute(
                    FragranceSetupDestination.FragranceSetupArgs(deviceId = deviceId),
                ),
            )
        }
        DiffuserModel.PURA_PLUS -> {
            navController.navigate(
                PuraPlusUpdateRoute.buildRoute(
                    PuraPlusUpdateRoute.PuraPlusUpdateArgs(deviceId = deviceId),
                ),
            )
        }
        else -> {
            navController.navigate(
                SmartVialEducationDestination.buildRoute(
                    SmartVialEducationDestination.SmartVialEducationDestinationArgs(deviceId = deviceId),
                ),
            )
        }
    }
}

/**
 * Returning null falls back to the enclosing graph's or the NavHost's enter transition.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterTransition(): EnterTransition? = null

/**
 * Forward navigation slides this screen out to the left over 300 ms. popEnterTransition mirrors it
 * when coming back.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitTransition(): ExitTransition {
    return slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(300),
    )
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.popEnterTransition(): EnterTransition {
    return slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(300),
    )
}

/**
 * This is null too, so popping away uses the inherited transition.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.popExitTransition(): ExitTransition? = null
