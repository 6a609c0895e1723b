/*
 * Builds and parses the notifications info route. getDestination turns Args into
 * "NotificationsInfo/<deviceId>" with the id encoded as a path segment, and parseArgs reads that
 * id back from the back stack entry.
 */
package com.daldevio.homeonboarding.homesetup.notifications

import android.net.Uri
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

/** The notifications info graph; the device being set up travels as its one path argument. */
object NotificationsInfoRoute : Destination<NotificationsInfoRoute.Args>() {
    private const val BASE_ROUTE = "NotificationsInfo"
    private const val KEY_DEVICE_ID = "deviceId"

    data class Args(val deviceId: String) : RouteArgs

    override val route: String = "$BASE_ROUTE/{$KEY_DEVICE_ID}"

    override val arguments get() = listOf(navArgument(KEY_DEVICE_ID) { type = NavType.StringType })

    /**
     * Each !! throws if the entry has no arguments or no deviceId string.
     */
    override fun parseArgs(backStackEntry: NavBackStackEntry): Args =
        Args(backStackEntry.arguments!!.getString(KEY_DEVICE_ID)!!)

    override fun getDestination(args: Args?): String = route(requireNotNull(args) { "This destination requires arguments" })

    /**
     * appendPath encodes the id; for example "a b" becomes "NotificationsInfo/a%20b".
     */
    fun route(args: Args): String = Uri.Builder().path(BASE_ROUTE).appendPath(args.deviceId).build().toString()
}
