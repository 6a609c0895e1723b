/*
 * Declares the permissions route and registers its composable, which passes the screen's
 * navigation commands back to the caller.
 */
package unnamed

import androidx.navigation.NavGraphBuilder
import com.daldevio.android.settings.permissions.PermissionsSettingsScreen
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.composable

/** The Compose app permissions screen (settings -> permissions); it takes no arguments. */
object PermissionsDestination : Destination<RouteArgs>() {
    override val route: String = "Permissions"

    /**
     * Gives callers the navigable string for this route through the base Destination.
     */
    fun toRoute(): String = getDestination()
}

fun NavGraphBuilder.addPermissionsScreen(onNavigationCommand: (NavigationCommand) -> Unit) {
    // The screen is registered under the route constant.
    composable(route = PermissionsDestination.route) {
        PermissionsSettingsScreen(onNavigationCommand = onNavigationCommand)
    }
}
