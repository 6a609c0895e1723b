/*
 * Navigation destination for the schedules intro screen, keyed by a device id carried as a string
 * path argument. arguments declares deviceId for the navigation graph, and parseArgs reads it back
 * from the back stack entry. getDestination builds the matching path through buildPath.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object OnboardingSchedulesIntroRoute : Destination<OnboardingSchedulesIntroRoute.SchedulesIntroArgs>() {
    private const val BASE_ROUTE = "OnboardingSchedulesIntro"
    private const val KEY_DEVICE_ID = "deviceId"

    /**
     * Carries the single required device id.
     */
    data class SchedulesIntroArgs(val deviceId: String) : RouteArgs

    override val route: String = "$BASE_ROUTE/{deviceId}"

    override val arguments
        get() = listOf(navArgument(KEY_DEVICE_ID) { type = NavType.StringType })

    /**
     * Both !! assertions throw NullPointerException if the entry has no arguments bundle or no
     * deviceId.
     */
    override fun parseArgs(backStackEntry: NavBackStackEntry): SchedulesIntroArgs =
        SchedulesIntroArgs(backStackEntry.arguments!!.getString(KEY_DEVICE_ID)!!)

    override fun getDestination(args: SchedulesIntroArgs?): String = buildPath(args)

    /**
     * Throws IllegalArgumentException on null args; otherwise, for example, deviceId d1 yields
     * OnboardingSchedulesIntro/d1.
     */
    fun buildPath(args: SchedulesIntroArgs?): String {
        val stringBuilder: Uri.Builder
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        stringBuilder = Uri.Builder().path(BASE_ROUTE).appendPath(args.deviceId)
        return stringBuilder.build().toString()
    }
}
