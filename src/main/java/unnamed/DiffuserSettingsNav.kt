package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.daldevio.base.utility.UserManager

/**
 * Diffuser-settings navigation graph.
 *
 * Owns landing → name / led / motion / info / help navigation.
 */
fun NavGraphBuilder.diffuserSettings(
    navController: NavController,
    onDismiss: DismissCallback?,
    viewModelStoreOwner: ViewModelStoreOwner,
) {
    // Nested graph, so navigating to DiffuserSettingsRoute.route opens the landing screen; its
    // arguments belong to the graph route, not to any one destination.
    navigation(
        route = DiffuserSettingsRoute.route,
        startDestination = DiffuserSettingsLanding.route,
        arguments = DiffuserSettingsRoute.arguments,
        enterTransition = NavTransitions.GraphSlideRight,
    ) {
        addDiffuserSettingsDestinations(viewModelStoreOwner, onDismiss, navController)
    }
}

/**
 * Adds the destinations straight to the receiver; diffuserSettings wraps them in their own nested
 * graph.
 */
fun NavGraphBuilder.addDiffuserSettingsDestinations(
    viewModelStoreOwner: ViewModelStoreOwner,
    onDismiss: DismissCallback?,
    navController: NavController,
) {
    composable(
        route = DiffuserSettingsLanding.route,
        enterTransition = NavTransitions.GraphSlideRight,
    ) {
        // Every destination provides the same owner, so view models created inside the screens are
        // scoped to it instead of to each back stack entry. Their state is shared across these
        // screens and outlives a popped destination.
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // onDismiss is optional; when it is null, dismiss does nothing.
            DiffuserSettingsLandingScreen(
                onDismiss = { onDismiss?.dismiss() },
                onItemClick = { type ->
                    when (type) {
                        // Each tap pushes a new entry above the landing screen, so popBackStack in
                        // the child screens returns here.
                        DiffuserItemType.DIFFUSER_NAME -> navController.navigate(DiffuserNameRoute.buildRoute())
                        DiffuserItemType.LED_BRIGHTNESS -> navController.navigate(LedBrightnessRoute.buildRoute())
                        DiffuserItemType.MOTION_DETECTION -> navController.navigate(MotionDetectionRoute.buildRoute())
                        DiffuserItemType.HELP_CENTER -> navController.navigate(HelpCenterRoute.buildRoute())
                        DiffuserItemType.DIFFUSER_INFO -> navController.navigate(DiffuserInfoRoute.buildRoute())
                        // Forgetting the diffuser is not handled here.
                        DiffuserItemType.FORGET_DIFFUSER -> Unit
                    }
                },
                onBack = { navController.popBackStack() },
            )
        }
    }

    composable(route = DiffuserNameRoute.route, enterTransition = NavTransitions.GraphSlideRight) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // Resolve the controller of the current diffuser from the user scope.
            val diffuserId = LocalCarControlFlow.current.diffuserId
            val controller = UserManager.userScope
                .get<DeviceManager>()
                .getController(diffuserId)
            DiffuserNameScreen(onBack = { navController.popBackStack() }, controller = controller)
        }
    }

    composable(route = LedBrightnessRoute.route, enterTransition = NavTransitions.GraphSlideRight) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // Same lookup as the name screen: the controller comes from the diffuser id in the
            // current LocalCarControlFlow.
            val diffuserId = LocalCarControlFlow.current.diffuserId
            val controller = UserManager.userScope
                .get<DeviceManager>()
                .getController(diffuserId)
            DiffuserLedSettingsScreen(
                onBack = { navController.popBackStack() },
                controller = controller,
            )
        }
    }

    composable(route = MotionDetectionRoute.route, enterTransition = NavTransitions.GraphSlideRight) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            val diffuserId = LocalCarControlFlow.current.diffuserId
            val controller = UserManager.userScope
                .get<DeviceManager>()
                .getController(diffuserId)
            MotionDetectionSettingsScreen(
                onBack = { navController.popBackStack() },
                controller = controller,
            )
        }
    }

    composable(
        route = DiffuserInfoRoute.route,
        arguments = DiffuserInfoRoute.arguments,
        enterTransition = NavTransitions.GraphSlideRight,
    ) { backStackEntry ->
        val shouldAutoStartUpdate = DiffuserInfoRoute.parseArgs(backStackEntry).shouldAutoStartUpdate
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            DiffuserInfoScreen(
                onBack = { navController.popBackStack() },
                shouldAutoStartUpdate = shouldAutoStartUpdate,
            )
        }
    }

    composable(route = HelpCenterRoute.route, enterTransition = NavTransitions.GraphSlideRight) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            DiffuserHelpCenterScreen(onBack = { navController.popBackStack() })
        }
    }
}
