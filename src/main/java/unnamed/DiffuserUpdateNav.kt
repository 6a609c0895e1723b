package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.education.smartvial.SmartVialEducationDestination
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateViewModel
import com.daldevio.homeonboarding.homesetup.updateinfo.navigation.DiffuserUpdateDestination
import com.daldevio.homeonboarding.homesetup.updateinfo.refresh.common.DiffuserOtaScreen
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/** The update screen's route inside the graph, whose route carries the arguments. */
private const val DIFFUSER_UPDATE_SCREEN_ROUTE = "DiffuserUpdateScreen"

/**
 * DiffuserUpdateNav - Navigation registration for Update Notification screen.
 *
 * Parameters:
 * - deviceId: The diffuser's device ID
 * - hwVersion: Hardware version
 */
fun NavGraphBuilder.diffuserUpdate(navController: NavController, navigator: HomeSetupNavigator?) {
    // The composable inside registers DIFFUSER_UPDATE_SCREEN_ROUTE, so the update screen is this
    // graph's only destination.
    navigation(
        DIFFUSER_UPDATE_SCREEN_ROUTE,
        DiffuserUpdateDestination.route,
        DiffuserUpdateDestination.arguments,
        DiffuserUpdateDestination.deepLinks,
        NavGraphTransitionDefaults.none,
    ) {
        diffuserUpdateGraph(navController, navigator)
    }
}

private fun NavGraphBuilder.diffuserUpdateGraph(navController: NavController, navigator: HomeSetupNavigator?) {
    composable(
        route = DIFFUSER_UPDATE_SCREEN_ROUTE,
        enterTransition = { enterTransition() },
        exitTransition = { exitTransition() },
        popEnterTransition = { popEnterTransition() },
        popExitTransition = { popExitTransition() },
    ) { backStackEntry ->
        val setupFlow = LocalHomeSetupFlow.current
        // deviceId and hwVersion come from the graph entry's arguments (this screen's route carries
        // none). Both feed the view model.
        val args = DiffuserUpdateDestination.fromBackStackEntry(navController.getBackStackEntry(DiffuserUpdateDestination.route))
        val deviceId = args.deviceId
        val analyticsFlow = setupFlow.toAnalyticsAppFlow()
        // The view model is scoped to this back stack entry. The parameter order must match its
        // Koin definition: deviceId, analyticsFlow, hwVersion, deviceType.
        val viewModel: DiffuserOtaUpdateViewModel = koinViewModel {
            parametersOf(deviceId, analyticsFlow, args.hwVersion, setupFlow.deviceType)
        }

        DiffuserOtaScreen(
            onContinue = { navigateToSetup(setupFlow, deviceId, navController) },
            onExitSetupClicked = { leaveSetup(setupFlow, navigator) },
            // The diffuser is unclaimed by then: set-up starts over with a new search.
            onRestartSetup = { navigator?.leaveOnboardingAndTriggerOnboardingScan() },
            diffuserOtaUpdateViewModel = viewModel,
        )
    }
}

/** Leaves the flow's set-up; the diffuser is claimed by now. */
internal fun leaveSetup(setupFlow: HomeSetupFlow, navigator: HomeSetupNavigator?) {
    when (setupFlow) {
        is HomeSetupFlow.DiffuserReset -> navigator?.leaveReset(true)
        is HomeSetupFlow.ChangeWifi -> navigator?.leaveChangeWifi()
        else -> navigator?.leaveOnboarding()
    }
}

internal fun navigateToSetup(setupFlow: HomeSetupFlow, deviceId: String, navController: NavController) {
    // PURA_3 goes to fragrance setup; the Plus and every other model go to the smart-vial education
    // graph (its cover-removal step). Each call pushes on top of this entry, so back returns here.
    when (setupFlow.deviceType) {
        DiffuserModel.PURA_3 -> {
            navController.navigate(
                FragranceSetupDestination.buildRoute(
                    FragranceSetupDestination.FragranceSetupArgs(deviceId = deviceId),
                ),
            )
        }
        DiffuserModel.PURA_PLUS -> {
            navController.navigate(
                SmartVialEducationDestination.createRoute(
                    SmartVialEducationDestination.SmartVialEducationDestinationArgs(deviceId = deviceId),
                ),
            )
        }
        else -> {
            navController.navigate(
                SmartVialEducationDestination.createRoute(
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
