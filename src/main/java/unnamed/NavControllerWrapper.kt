/*
 * Connects the NavigationHost wrapper to Compose Navigation. The NavHost overload takes the
 * controller and all four transitions from the wrapper. rememberNavControllerWrapper creates the
 * wrapper, keeps it across saved-state restoration, and forwards any pending navigation command to
 * the caller together with the real controller.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun NavHost(
    navControllerWrapper: NavigationHost,
    startDestination: String,
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.Companion.o(),
    route: String? = null,
    builder: NavGraphBuilder.() -> Unit,
) {
    // Delegates to the library NavHost; enter, exit, popEnter and popExit all come from the
    // wrapper's transitions object.
    NavHost(
        navController = navControllerWrapper.navController,
        startDestination = startDestination,
        modifier = modifier,
        contentAlignment = contentAlignment,
        route = route,
        enterTransition = navControllerWrapper.transitions.enterTransition,
        exitTransition = navControllerWrapper.transitions.exitTransition,
        popEnterTransition = navControllerWrapper.transitions.popEnterTransition,
        popExitTransition = navControllerWrapper.transitions.popExitTransition,
        builder = builder,
    )
}

@Composable
fun rememberNavControllerWrapper(
    onNavigationCommand: (NavigationCommand, NavHostController) -> Unit,
): NavigationHost {
    val navController = rememberNavController()
    // Keyed on navController, so a new controller yields a new wrapper; the saver restores a
    // wrapper bound to this same controller.
    val navControllerWrapper = rememberSaveable(
        navController,
        saver = NavigationHost.saver(navController),
        key = null,
        init = { createNavControllerWrapper(navController) }
    )

    // Hands a pending navigation command to the caller once, then clears it.
    val navigationCommand = navControllerWrapper.navigationCommand
    // The effect restarts whenever the command value changes. Reading the property again inside it
    // uses the current value, not the one captured at composition.
    LaunchedEffect(navigationCommand) {
        navControllerWrapper.navigationCommand?.let { command ->
            onNavigationCommand(command, navController)
            navControllerWrapper.clearNavigationCommand()
        }
    }

    return navControllerWrapper
}

private fun createNavControllerWrapper(
    navController: NavHostController
): NavigationHost = NavigationHost(navController = navController)
