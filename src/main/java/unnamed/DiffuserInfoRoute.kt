/*
 * Defines a navigation destination whose route carries one boolean path segment. toRoute writes
 * that segment when navigating, and parseArgs reads it back from the back stack entry. arguments
 * declares the segment as a boolean so the navigation library converts the path text.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument

object DiffuserInfoRoute : TypedDestination<DiffuserInfoRoute.DiffuserInfoArgs>() {

    private const val BASE_DIFFUSER_INFO_ROUTE = "DiffuserSettings/DiffuserInfo"
    private const val KEY_AUTO_START_UPDATE = "shouldAutoStartUpdate"

    override val route = "$BASE_DIFFUSER_INFO_ROUTE/{$KEY_AUTO_START_UPDATE}"

    override fun toRoute(args: DiffuserInfoArgs?): String {
        return Uri.Builder()
            .path(BASE_DIFFUSER_INFO_ROUTE)
            .appendPath("${args?.let { it.shouldAutoStartUpdate } ?: false}")
            .build().toString()
    }

    override fun arguments() = listOf(
        navArgument(KEY_AUTO_START_UPDATE) { type = NavType.BoolType }
    )

    data class DiffuserInfoArgs(val shouldAutoStartUpdate: Boolean) : DestinationArgs.DestinationArgsSerializable

    fun parseArgs(backStackEntry: NavBackStackEntry): DiffuserInfoArgs {
        val bundle = backStackEntry.arguments
        // A missing arguments bundle also falls back to false.
        val shouldAutoStartUpdate = bundle?.getBoolean(KEY_AUTO_START_UPDATE) ?: false
        return DiffuserInfoArgs(shouldAutoStartUpdate)
    }
}
