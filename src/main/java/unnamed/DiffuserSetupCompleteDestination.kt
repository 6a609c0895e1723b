/*
 * Describes the navigation route of the setup complete screen, which carries a single device id as
 * a path segment. routeFor builds a concrete route from the arguments, and argsFrom reads the id
 * back from a back stack entry. The Destination overrides only delegate to these two methods.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/**
 * Navigation destination of the diffuser setup complete screen
 */
object DiffuserSetupCompleteDestination : Destination<DiffuserSetupCompleteDestination.SetupCompleteArgs>() {
    private const val BASE_ROUTE = "DiffuserSetupComplete"
    private const val KEY_DEVICE_ID = "deviceId"

    /**
     * The pattern is "DiffuserSetupComplete/{deviceId}", and the navArgument below declares that
     * placeholder as a string.
     */
    override val route: String = "$BASE_ROUTE/{$KEY_DEVICE_ID}"

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument(KEY_DEVICE_ID) {
            type = NavType.StringType
        }
    )

    data class SetupCompleteArgs(
        val deviceId: String,
    ) : RouteArgs

    /**
     * For example, deviceId "abc" gives "DiffuserSetupComplete/abc", and appendPath
     * percent-encodes any reserved characters in the id.
     */
    fun routeFor(args: SetupCompleteArgs?): String {
        return if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        } else {
            Uri.Builder()
                .path(BASE_ROUTE)
                .appendPath(args.deviceId)
                .build()
                .toString()
        }
    }

    fun argsFrom(backStackEntry: NavBackStackEntry): SetupCompleteArgs {
        // Throws a NullPointerException if the entry has no arguments or no deviceId, for example
        // when it does not come from this route.
        val deviceId = backStackEntry.arguments!!.getString(KEY_DEVICE_ID)!!
        return SetupCompleteArgs(
            deviceId = deviceId,
        )
    }

    override fun parseArgs(backStackEntry: NavBackStackEntry): SetupCompleteArgs = argsFrom(backStackEntry)

    // A null args reaches routeFor and throws.
    override fun getDestination(args: SetupCompleteArgs?): String = routeFor(args)
}
