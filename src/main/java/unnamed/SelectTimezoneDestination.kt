/*
 * Navigation destination whose route carries two string path arguments, diffuserId and timezoneId.
 * getDestination fills them into a concrete route, the navigation library matches that against
 * route and arguments, and parseArgs reads both back from the entry's bundle.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object SelectTimezoneDestination :
    Destination<SelectTimezoneDestination.SelectTimezoneDestinationArgs>() {

    data class SelectTimezoneDestinationArgs(val diffuserId: String, val timezoneId: String) : RouteArgs

    private const val BASE_ROUTE = "SelectTimezone"
    private const val KEY_DIFFUSER_ID = "diffuserId"
    private const val KEY_TIMEZONE_ID = "timezoneId"

    override val route: String = "$BASE_ROUTE/{$KEY_DIFFUSER_ID}/{$KEY_TIMEZONE_ID}"

    /**
     * A getter, so a new list is built on each access; both names must match the placeholders in
     * route.
     */
    override val arguments: List<NamedNavArgument> get() =
        listOf(
            navArgument(KEY_DIFFUSER_ID) { type = NavType.StringType },
            navArgument(KEY_TIMEZONE_ID) { type = NavType.StringType },
        )

    /**
     * Example: args ("d1", "Europe/Paris") gives "SelectTimezone/d1/Europe%2FParis", so a slash in
     * a value stays inside one segment.
     */
    override fun getDestination(args: SelectTimezoneDestinationArgs?): String {
        // Null args throw IllegalArgumentException with this message.
        requireNotNull(args) { "This destination requires arguments" }
        // Path segments are URI-encoded by the builder
        return with(Uri.Builder()) {
            // Segment order must match route: diffuserId first, then timezoneId, or parseArgs swaps
            // them.
            path(BASE_ROUTE).appendPath(args.diffuserId).appendPath(args.timezoneId).build().toString()
        }
    }

    override fun parseArgs(backStackEntry: NavBackStackEntry): SelectTimezoneDestinationArgs {
        // Throws NullPointerException if the entry has no bundle or either key is missing.
        val bundle = backStackEntry.arguments!!
        return SelectTimezoneDestinationArgs(
            bundle.getString(KEY_DIFFUSER_ID)!!,
            bundle.getString(KEY_TIMEZONE_ID)!!,
        )
    }
}
