/*
 * Defines the navigation destination for creating a schedule, whose single argument is a
 * parcelable args object carried in the route path. buildRoute fills the route's placeholder, and
 * the NavigationType companion reads the args back from a route string or a Bundle.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import kotlinx.parcelize.Parcelize

object CreateScheduleDestination : TypedDestination<CreateScheduleDestination.CreateScheduleArgs>() {
    private const val KEY_CREATE_SCHEDULE_ARGS = "createScheduleArgs"
    private const val BASE_ROUTE: String = "ScheduleSetup/Create"

    override val arguments: List<NamedNavArgument>
        get() = listOf(navArgument(KEY_CREATE_SCHEDULE_ARGS) { type = CreateScheduleArgs.NavigationType })


    /**
     * Navigation matches this pattern and fills the braced placeholder from the single path
     * segment that buildRoute appends after BASE_ROUTE.
     */
    override val route: String = "$BASE_ROUTE/{$KEY_CREATE_SCHEDULE_ARGS}"

    /**
     * Null args throw IllegalArgumentException, and appendPath percent-encodes the encoded args so
     * that spaces or slashes stay inside one path segment.
     */
    override fun buildRoute(args: CreateScheduleArgs?): String {
        requireNotNull(args) { "This destination requires arguments" }
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(args.encodeArgs())
            .build()
            .toString()
    }

    fun fromBackStackEntry(backStackEntry: NavBackStackEntry): CreateScheduleArgs {
        val bundle = backStackEntry.arguments!!
        // API 33 and above use the typed getParcelable, and older versions cast the untyped result
        // with as?. Either way a missing arguments bundle or a missing or wrongly typed value ends
        // in a !! failure.
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_CREATE_SCHEDULE_ARGS, CreateScheduleArgs::class.java)
        } else {
            bundle.getParcelable<Parcelable>(KEY_CREATE_SCHEDULE_ARGS) as? CreateScheduleArgs
        }
        return args!!
    }


    /**
     * Only bayType is required, and every other field defaults to null so that a caller can
     * prefill any subset.
     */
    @Parcelize
    data class CreateScheduleArgs(
        val bayType: DiffuserBayType,
        val name: EmojiString? = null,
        val days: List<Int>? = null,
        val startTime: DeviceScheduleTimeEntity? = null,
        val endTime: DeviceScheduleTimeEntity? = null,
        val lightSettings: LightSettings? = null,
        val fragranceIntensity: FragranceIntensity? = null,
    ) : Parcelable, NavArgs {
        /**
         * Stores the args in a Bundle as a Parcelable and parses them from the route, and rejects
         * null for this argument.
         */
        companion object NavigationType : NavTypeBase<CreateScheduleArgs>(isNullableAllowed = false) {
            override fun get(bundle: Bundle, key: String): CreateScheduleArgs? =
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, CreateScheduleArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(key) as? CreateScheduleArgs
                }

            override fun put(bundle: Bundle, key: String, value: CreateScheduleArgs) =
                bundle.putParcelable(key, value)

            // Route arguments arrive as URI-encoded JSON
            override fun parseValue(value: String): CreateScheduleArgs =
                Gson().fromJson(Uri.decode(value), CreateScheduleArgs::class.java)
        }
    }

}
