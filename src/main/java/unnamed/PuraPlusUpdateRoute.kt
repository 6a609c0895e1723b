package unnamed

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The Plus model's step after the diffuser update; the route carries the device id. */
object PuraPlusUpdateRoute : Destination<PuraPlusUpdateRoute.PuraPlusUpdateArgs>() {
    private const val BASE_ROUTE = "PuraPlusUpdate"
    private const val KEY_DEVICE_ID = "deviceId"

    override val route: String = "$BASE_ROUTE/{$KEY_DEVICE_ID}"

    override val arguments: List<NamedNavArgument> = listOf(navArgument(KEY_DEVICE_ID) { type = NavType.StringType })

    override fun getDestination(args: PuraPlusUpdateArgs?): String = buildRoute(args)

    fun buildRoute(args: PuraPlusUpdateArgs?): String {
        requireNotNull(args) { "This destination requires arguments" }
        return Uri.Builder().path(BASE_ROUTE).appendPath(args.deviceId).build().toString()
    }

    data class PuraPlusUpdateArgs(val deviceId: String) : RouteArgs
}
