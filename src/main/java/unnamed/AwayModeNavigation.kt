/*
 * Registers a nested away-mode navigation graph whose one composable destination reads the
 * diffuser id and model from its back-stack entry, renders AwayModeScreen, and turns the screen's
 * back action into a NavigateBack command.
 */
package unnamed

import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.addAwayModeGraph(onNavigationCommand: (AwayModeCommands.NavigationCommands) -> Unit) {
    navigation(
        AwayModeRoutes.graph,
        AwayModeDestination.graphStart,
        AwayModeDestination.deepLinkGraphStart,
        AwayModeDestination.deepLink,
        NAV_TRANSITIONS.emptyTransitions,
    ) {
        composable(AwayModeRoutes.graph, exitTransition = NAV_TRANSITIONS.emptyTransitions) { backStackEntry ->
            val awayModeArgs = AwayModeDestination.fromBackStackEntry(backStackEntry)
            AwayModeScreen(
                awayModeArgs.diffuserId,
                awayModeArgs.diffuserModel,
                { onNavigationCommand(AwayModeCommands.NavigationCommands.NavigateBack) },
            )
        }
    }
}
