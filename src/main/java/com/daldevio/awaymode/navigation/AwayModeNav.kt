/*
 * Registers the away-mode navigation graph. It hands AwayModeDestination's main sub-route,
 * parameterized route, arguments and deep links to the navigation helper with no transition, and
 * shows AwayModeScreen for the diffuser read from the entry's arguments.
 */
package com.daldevio.awaymode.navigation

import androidx.navigation.NavGraphBuilder
import com.daldevio.awaymode.AwayModeScreen
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation

fun NavGraphBuilder.awayMode(
    onNavigationCommand: (NavigationCommand) -> Unit
) {
    navigation(
        AwayModeDestination.SubDestinations.AwayModeMain.route,
        AwayModeDestination.route,
        AwayModeDestination.arguments,
        AwayModeDestination.deepLinks,
        NavGraphTransitionDefaults.none,
    ) {
        // parseArgs throws when this entry lacks the arguments bundle or the diffuser id, so the
        // screen needs both present.
        composable(
            route = AwayModeDestination.SubDestinations.AwayModeMain.route,
            transition = NavGraphTransitionDefaults.none,
        ) { navBackStackEntry ->
            val awayModeArgs = AwayModeDestination.parseArgs(navBackStackEntry)

            // Back clicks are not handled here but forwarded to the caller as
            // SystemNavigationCommand.NavigateBack.
            AwayModeScreen(
                awayModeArgs.diffuserId,
                awayModeArgs.diffuserModel,
                onBackClick = {
                    onNavigationCommand(SystemNavigationCommand.NavigateBack)
                },
            )
        }
    }
}
