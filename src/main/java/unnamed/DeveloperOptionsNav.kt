/*
 * Registers a nested developer-options navigation graph on a NavGraphBuilder, holding one
 * composable destination that renders DevelopersScreen inside AppTheme.
 */
package unnamed

import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation

fun NavGraphBuilder.developerOptions(
    onNavigationCommand: (NavigationCommand) -> Unit,
) {
    // The start destination names the same route as the composable registered below, so entering
    // the graph opens DevelopersScreen.
    navigation(
        startDestination = DeveloperOptionsDestination.route,
        route = DeveloperOptionsGraph.route,
        arguments = DeveloperOptionsGraph.arguments,
        deepLinks = DeveloperOptionsGraph.deepLinks,
    ) {
        composable(
            route = DeveloperOptionsDestination.route,
        ) {
            AppTheme {
                // The caller's handler is passed through unchanged, so the screen's navigation
                // commands are handled outside this graph.
                DevelopersScreen(onNavigationCommand = onNavigationCommand)
            }
        }
    }
}
