package unnamed

import androidx.navigation.NavGraphBuilder

fun NavGraphBuilder.developerOptions(
    onNavigationCommand: (NavigationCmd) -> Unit,
) {
    // Entering DeveloperOptionsGraph.route opens DeveloperOptionsDestination, its only screen.
    navigation(
        startDestination = DeveloperOptionsDestination.route,
        route = DeveloperOptionsGraph.route,
        arguments = DeveloperOptionsGraph.arguments,
        deepLinks = DeveloperOptionsGraph.deepLinks,
        transitions = NavTransitions.emptyTransitions(),
    ) {
        composable(
            route = DeveloperOptionsDestination.route,
            transitions = NavTransitions.emptyTransitions(),
        ) {
            AppTheme {
                // Navigation commands are passed straight up; nothing here handles them.
                DevelopersScreen(onNavigationCommand = onNavigationCommand)
            }
        }
    }
}
