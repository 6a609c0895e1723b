/*
 * Registers a nested navigation graph for picking a timezone, using the route, arguments, deep
 * links and horizontal slide transition from the timezone destination objects. Its one composable
 * reads the diffuser and timezone ids from the back stack entry's arguments and shows the
 * selection screen. When the screen calls its first callback, the graph pops one entry off the
 * shared controller's back stack.
 */
package com.daldevio.devicesetup.selecttimezone.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.devicesetup.selecttimezone.SelectTimezoneScreen
import unnamed.SelectTimezoneDestination
import unnamed.SelectTimezoneGraph

fun NavGraphBuilder.selectTimezone(navController: NavController) {
    navigation(
        SelectTimezoneGraph.route,
        SelectTimezoneDestination.route,
        SelectTimezoneDestination.arguments,
        SelectTimezoneDestination.deepLinks,
        NavGraphTransitionDefaults.slideHorizontal,
    ) {
        composable(
            SelectTimezoneGraph.route,
            transition = NavGraphTransitionDefaults.slideHorizontal,
        ) { backStackEntry ->
            val args = SelectTimezoneDestination.parseArgs(backStackEntry)

            SelectTimezoneScreen(
                {
                    navController.popBackStack()
                },
                args.diffuserId,
                args.timezoneId,
            )
        }
    }
}
