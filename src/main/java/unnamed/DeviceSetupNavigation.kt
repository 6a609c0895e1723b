package unnamed

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavController
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator

/**
 * Nested setup graph (the set-up's start, SetupIntroDestination) whose start destination is the search route; the graph
 * and its destinations share the horizontal slide.
 */
fun NavGraphBuilder.deviceSetupGraph(
    navController: NavController,
    navigator: HomeSetupNavigator?,
) {
    navigation(
        startDestination = SetupRoutes.route,
        route = SetupIntroDestination.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        addDeviceSetupDestinations(
            navController = navController,
            navigator = navigator,
        )
    }
}

/**
 * Adds the intro and connect destinations directly, without the nested graph wrapper that
 * deviceSetupGraph supplies.
 */
internal fun NavGraphBuilder.addDeviceSetupDestinations(
    navController: NavController,
    navigator: HomeSetupNavigator?,
) {
    // The search screen, also where a reset pairs again (after a soft or a factory reset).
    listOf(SetupRoutes.route, ResetDiffuserPairingDestination.route, FactoryResetDoneDestination.route).forEach { route ->
        composable(
            route = route,
            transition = NavGraphTransitionDefaults.slideHorizontal,
        ) {
            DeviceSetupIntroContent(
                navController = navController,
                navigator = navigator,
            ).Content()
        }
    }

    // The connect destination hands its back stack entry to the content, which takes the search
    // screen's view model (the entry below it) that found the diffuser.
    composable(
        route = ConnectRoute.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) { backStackEntry ->
        DeviceSetupConnectContent(
            navController = navController,
            navigator = navigator,
        ).Content(
            backStackEntry = backStackEntry,
        )
    }
}
