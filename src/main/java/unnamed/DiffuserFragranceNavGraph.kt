/*
 * Registers a nested navigation graph whose start destination is the car fragrance instructions
 * screen. The graph's route and arguments come from DiffuserSetupNavArgs. Its single destination
 * sends exit to the optional DoneCallback, back to a back-stack pop, and continue to the
 * completion route.
 */
package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder

/**
 * Nested graph: fragrance instructions (car) → complete.
 */
fun NavGraphBuilder.addSetupCarGraph(
    navController: NavController,
    viewModelStoreOwner: ViewModelStoreOwner,
    onBack: DoneCallback?,
) {
    // The startDestination must equal the route that addSetupCarRoute registers, or building the
    // graph fails.
    navigation(
        route = DiffuserSetupNavArgs.route(),
        startDestination = DiffuserFragranceRoutes.route(),
        arguments = DiffuserSetupNavArgs.arguments(),
        transitions = NavTransitions.instance.graphSlideRightTransitions,
    ) {
        addSetupCarRoute(viewModelStoreOwner, onBack, navController)
    }
}

private fun NavGraphBuilder.addSetupCarRoute(
    viewModelStoreOwner: ViewModelStoreOwner,
    onBack: DoneCallback?,
    navController: NavController,
) {
    composable(
        route = DiffuserFragranceRoutes.route(),
        transitions = NavTransitions.instance.graphSlideRightTransitions,
    ) {
        // Overriding this local makes viewModel() lookups in the screen use the caller's owner
        // instead of the back stack entry.
        CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
            DiffuserFragranceInfoCarScreen(
                onExit = { onBack?.onDone() },
                onBack = { navController.popBackStack() },
                onContinue = { navController.navigate(DiffuserSetupCompleteRoutes.route()) },
            )
        }
    }
}
