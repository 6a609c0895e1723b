/*
 * Declares a navigation destination whose route takes one path argument, the firmware file URL.
 * createRoute builds the concrete path from that argument, and fromBackStackEntry reads it back
 * under the same key.
 */
package unnamed

import android.net.Uri

object DiffuserNeedsUpdateRoute : TypedDestination<DiffuserNeedsUpdateRoute.DiffuserNeedsUpdateArgs>() {
    private const val BASE_DIFFUSER_NEEDS_UPDATE_ROUTE = "DiffuseUpdate/DiffuserNeedsUpdateCar"
    private const val KEY_CAR_PRO_FIRMWARE_BINARY_URL = "carProFirmwareBinaryURL"

    override val route = "$BASE_DIFFUSER_NEEDS_UPDATE_ROUTE/{$KEY_CAR_PRO_FIRMWARE_BINARY_URL}"

    /**
     * Null args throw. The URL is added with appendPath, so characters such as slashes are
     * percent-encoded into a single path segment.
     */
    override fun createRoute(args: DiffuserNeedsUpdateArgs?) = args?.run {
        Uri.Builder()
            .path(BASE_DIFFUSER_NEEDS_UPDATE_ROUTE)
            .appendPath(args.firmwareFileURL)
            .build()
    }?.toString()
        ?: throw IllegalArgumentException("This destination requires arguments")

    fun fromBackStackEntry(backStackEntry: NavBackStackEntry): DiffuserNeedsUpdateArgs {
        val firmwareFileURL = backStackEntry.arguments()!!.getString(KEY_CAR_PRO_FIRMWARE_BINARY_URL)!!
        return DiffuserNeedsUpdateArgs(firmwareFileURL)
    }

    data class DiffuserNeedsUpdateArgs(val firmwareFileURL: String) : NavArgs
}
