/*
 * Defines a navigation destination whose one argument, an AwayModeLocationSetupArgs, travels in
 * the route path. createRoute puts the encoded args into the path. NavigationType turns that path
 * segment back from URI-encoded JSON and stores the result in the back-stack Bundle as a
 * Parcelable. parseArgs then reads it from that Bundle, so it needs an entry that was reached
 * through this route.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.gson.Gson
import kotlinx.parcelize.Parcelize

object LocationSetupDestination : TypedDestination<LocationSetupDestination.AwayModeLocationSetupArgs>() {
    /**
     * The placeholder name must equal the key declared in arguments, so navigation fills that
     * argument from this path segment.
     */
    override val route = "AwayModeSettings/$SUB_ROUTE/{$KEY_LOCATION_SETUP_ARGS}"

    private const val SUB_ROUTE = "LocationSetup"
    private const val KEY_LOCATION_SETUP_ARGS = "locationSetupArgs"

    override val arguments: List<NamedNavArgument>
        get() = listOf(navArgument(KEY_LOCATION_SETUP_ARGS) { type = AwayModeLocationSetupArgs.NavigationType })

    /**
     * Null args throw IllegalArgumentException. appendPath percent-encodes the segment, so
     * characters such as a slash in the encoded args do not split the path.
     */
    override fun createRoute(args: AwayModeLocationSetupArgs?): String {
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        return Uri.Builder()
            .path("AwayModeSettings")
            .appendPath(SUB_ROUTE)
            .appendPath(encodeArgs(args))
            .build()
            .toString()
    }

    /**
     * Both !! assertions throw NullPointerException if the entry has no arguments or the value is
     * missing or of another class. API 33 and later use the typed getParcelable overload, and
     * older versions cast with as?.
     */
    fun parseArgs(backStackEntry: NavBackStackEntry): AwayModeLocationSetupArgs {
        val bundle = backStackEntry.arguments!!
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_LOCATION_SETUP_ARGS, AwayModeLocationSetupArgs::class.java)
        } else {
            bundle.getParcelable<Parcelable>(KEY_LOCATION_SETUP_ARGS) as? AwayModeLocationSetupArgs
        }
        return args!!
    }

    @Parcelize
    data class AwayModeLocationSetupArgs(
        val locationSetupAction: AwayModeLocationSetupAction
    ): Parcelable, DestinationArgs {
        /**
         * Passing false disallows a nullable argument of this type.
         */
        companion object NavigationType : NavType<AwayModeLocationSetupArgs>(false) {
            override fun put(bundle: Bundle, key: String, value: AwayModeLocationSetupArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): AwayModeLocationSetupArgs? =
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, AwayModeLocationSetupArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(key) as? AwayModeLocationSetupArgs
                }

            // Route values are URI-encoded JSON
            override fun parseValue(value: String): AwayModeLocationSetupArgs =
                Gson().fromJson(Uri.decode(value), AwayModeLocationSetupArgs::class.java)
        }
    }
}
