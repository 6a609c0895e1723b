/*
 * Builds and reads the navigation route for selecting a network, carrying four path arguments.
 * buildRoute fills the path segments in the same order as the placeholders in route, and parseArgs
 * reads them back by key from the back stack entry. The two versions travel as strings and are
 * rebuilt with DiffuserVersion.fromRawVersion, so each version's toString text must be something
 * fromRawVersion accepts.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object SelectNetworkDestination : Destination<SelectNetworkDestination.SelectNetworkArgs>() {
    private const val BASE_ROUTE = "SelectNetwork"
    private const val KEY_BLE_MAC_ADDRESS = "bleMacAddress"
    private const val KEY_DEVICE_ID = "deviceId"
    private const val KEY_FW_VERSION = "fwVersion"
    private const val KEY_HW_VERSION = "hwVersion"
    /**
     * Placeholder order must match the appendPath order in buildRoute, or values would be read
     * under the wrong key.
     */
    override val route: String = "$BASE_ROUTE/" +
            "{$KEY_BLE_MAC_ADDRESS}/" +
            "{$KEY_DEVICE_ID}/" +
            "{$KEY_FW_VERSION}/" +
            "{$KEY_HW_VERSION}"

    /**
     * All four are declared as strings; the version values are converted only in parseArgs.
     */
    override val arguments: List<NamedNavArgument> = listOf(
        navArgument(KEY_BLE_MAC_ADDRESS) { type = NavType.StringType },
        navArgument(KEY_DEVICE_ID) { type = NavType.StringType },
        navArgument(KEY_FW_VERSION) { type = NavType.StringType },
        navArgument(KEY_HW_VERSION) { type = NavType.StringType },
    )

    data class SelectNetworkArgs(
        val deviceBleMacAddress: String,
        val deviceId: String,
        val fwVersion: DiffuserVersion,
        val hwVersion: DiffuserVersion
    ) : RouteArgs

    /**
     * Null passes through so buildRoute can reject it.
     */
    override fun getDestination(args: SelectNetworkArgs?): String = buildRoute(args)

    /**
     * Uri.Builder percent-encodes each appended segment, so a colon in a MAC address becomes %3A
     * and a slash cannot split one value into two segments.
     */
    fun buildRoute(args: SelectNetworkArgs?): String {
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(args.deviceBleMacAddress)
            .appendPath(args.deviceId)
            .appendPath(args.fwVersion.toString())
            .appendPath(args.hwVersion.toString())
            .build()
            .toString()
    }

    /**
     * Each lookup uses !!, so a missing bundle, a missing key or a version string that
     * fromRawVersion returns null for throws NullPointerException rather than yielding partial
     * arguments.
     */
    override fun parseArgs(backStackEntry: NavBackStackEntry): SelectNetworkArgs {
        val extras = backStackEntry.arguments!!

        return SelectNetworkArgs(
            deviceBleMacAddress = extras.getString(KEY_BLE_MAC_ADDRESS)!!,
            deviceId = extras.getString(KEY_DEVICE_ID)!!,
            fwVersion = DiffuserVersion.fromRawVersion(extras.getString(KEY_FW_VERSION)!!)!!,
            hwVersion = DiffuserVersion.fromRawVersion(extras.getString(KEY_HW_VERSION)!!)!!
        )
    }
}
