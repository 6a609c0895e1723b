/*
 * Defines the fragrance setup navigation destination. Its route carries one required string path
 * argument, the device id. buildRoute turns the arguments into a path, and parseArguments reads
 * the id back from a back stack entry. Both throw when the input is missing.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

internal object FragranceSetupDestination : Destination<FragranceSetupDestination.FragranceSetupArgs>() {
    private const val BASE_ROUTE = "FragranceSetup"

    /**
     * Navigation argument key for the device id.
     */
    private const val KEY_DEVICE_ID = "deviceId"

    override val route: String = "$BASE_ROUTE/{$KEY_DEVICE_ID}"

    override val arguments: List<NamedNavArgument> = listOf(

        navArgument(KEY_DEVICE_ID) {
            type = NavType.StringType
        }
    )

    override fun getDestination(args: FragranceSetupArgs?): String = buildRoute(args)

    /**
     * Null args throw IllegalArgumentException. For example, deviceId "abc" gives
     * "FragranceSetup/abc", and appendPath percent-encodes characters such as "/" within the id.
     */
    fun buildRoute(args: FragranceSetupArgs?): String =
        args?.let {
            Uri.Builder().path(BASE_ROUTE).appendPath(it.deviceId).build().toString()
        } ?: throw IllegalArgumentException("This destination requires arguments")

    /**
     * Both non-null assertions throw if the bundle or the key is missing.
     */
    fun parseArguments(backStackEntry: NavBackStackEntry): FragranceSetupArgs {
        val args = backStackEntry.arguments
        return FragranceSetupArgs(
            deviceId = args!!.getString(KEY_DEVICE_ID)!!,
        )
    }

    data class FragranceSetupArgs(
        val deviceId: String,
    ) : RouteArgs
}
