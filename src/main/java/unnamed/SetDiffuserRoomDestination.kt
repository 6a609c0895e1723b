/*
 * A navigation destination whose route carries a device id and a hardware version as two string
 * path segments, written by buildRoute and read back from the back stack entry by parseArgs.
 */
package unnamed

import android.net.Uri

object SetDiffuserRoomDestination : TypedDestination<SetDiffuserRoomDestination.SetDiffuserRoomArgs>() {

    private const val KEY_DEVICE_ID = "deviceId"
    private const val KEY_HW_VERSION = "hwVersion"
    private const val BASE_ROUTE = "SetDiffuserRoom"
    /**
     * The pattern is SetDiffuserRoom/{deviceId}/{hwVersion}, and these placeholder names must
     * match the keys used by navArguments and parseArgs.
     */
    override val route = "$BASE_ROUTE/{$KEY_DEVICE_ID}/{$KEY_HW_VERSION}"

    override val navArguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_DEVICE_ID) {
                type = NavType.StringType
            },
            navArgument(KEY_HW_VERSION) {
                type = NavType.StringType
            }
        )

    override fun buildRoute(args: SetDiffuserRoomArgs?): String {
        requireNotNull(args) { "This destination requires arguments" }
        // appendPath encodes each value, so an id containing a slash stays a single segment.
        return Uri.Builder().path(BASE_ROUTE)
            .appendPath(args.deviceId)
            .appendPath(args.hwVersion)
            .build()
            .toString()
    }

    fun parseArgs(backStackEntry: NavBackStackEntry): SetDiffuserRoomArgs {
        val bundle = backStackEntry.arguments
        return SetDiffuserRoomArgs(
            deviceId = bundle?.getString(KEY_DEVICE_ID) ?: "",
            hwVersion = bundle?.getString(KEY_HW_VERSION) ?: ""
        )
    }

    data class SetDiffuserRoomArgs(
        val deviceId: String,
        val hwVersion: String
    ) : DestinationArgs
}
