/*
 * Describes a navigation destination whose one route argument carries a diffuser id and room name
 * data. toRoute turns the arguments into JSON, URI-encodes it and appends it as one path segment
 * after the base route. The companion NavType decodes that segment with parseValue and stores the
 * result in the arguments Bundle as a Parcelable. parseArgs later reads it back under the same
 * key, so the route placeholder, the argument list and parseArgs must all use one key.
 */
package com.daldevio.devicesetup.selectroom.navigation

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object SelectRoomV4Destination :
    Destination<RouteArgs>() {
    private const val BASE_ROUTE = "SelectRoomV4"

    @Serializable
    @Parcelize
    data class SelectRoomV4Args(val diffuserId: String, val roomNameData: DiffuserNameData) : RouteArgs,
        Parcelable {

        /**
         * The companion object is also the argument's NavType; because nulls are not allowed, the
         * route must always carry a value.
         */
        companion object NavigationType : NavType<SelectRoomV4Args>(isNullableAllowed = false) {
            override fun get(bundle: Bundle, key: String): SelectRoomV4Args? {
                // API 33 and later use the typed lookup; older versions cast the result, which
                // gives null if the stored value is another type.
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, SelectRoomV4Args::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(key) as? SelectRoomV4Args
                }
            }

            override fun parseValue(value: String): SelectRoomV4Args {
                // Undoes toRoute by first removing the percent-encoding and then parsing the JSON.
                return Json.decodeFromString<SelectRoomV4Args>(Uri.decode(value))
            }

            override fun put(bundle: Bundle, key: String, value: SelectRoomV4Args) {
                bundle.putParcelable(key, value)
            }
        }
    }

    override fun parseArgs(backStackEntry: NavBackStackEntry): SelectRoomV4Args {
        // Throws if the back stack entry has no arguments.
        val bundle = backStackEntry.arguments!!
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_SELECT_ROOM_ARGS, SelectRoomV4Args::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(KEY_SELECT_ROOM_ARGS) as? SelectRoomV4Args
        }
        // Throws when the key is missing or holds another type.
        return args!!
    }

    /**
     * The cast throws if a different RouteArgs type is passed in.
     */
    override fun getDestination(args: RouteArgs?): String = toRoute(args as SelectRoomV4Args?)

    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument(
            name = KEY_SELECT_ROOM_ARGS,
            builder = { configureArgument() }
        )
    )

    fun toRoute(args: SelectRoomV4Args?): String {
        requireNotNull(args) { "This destination requires arguments" }
        // Uri.encode also escapes '/', so the JSON stays one path segment and matches the route's
        // single placeholder.
        return Uri.Builder().path(BASE_ROUTE)
            .appendPath(Uri.encode(Json.encodeToString<SelectRoomV4Args>(args)))
            .build().toString()
    }

    override val route = "$BASE_ROUTE/{$KEY_SELECT_ROOM_ARGS}"
    private const val KEY_SELECT_ROOM_ARGS = "SelectRoomV4Args"

    private fun NavArgumentBuilder.configureArgument() {
        // Links the argument to the custom NavType above.
        type = SelectRoomV4Args.NavigationType
    }
}
