/*
 * Defines the navigation destination for fragrance control, whose route carries one argument: the
 * destination args serialized to JSON and URI-encoded as a single path segment. getDestination
 * builds that route. The navigation library turns the segment back into args through
 * NavigationType.parseValue and stores them in the back-stack bundle with put. parseArgs then
 * reads them from that bundle as a Parcelable. A nested sub-destination gives an argument-free
 * main route under the same base prefix.
 */
package com.daldevio.devicecontrol.navigation

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs
import com.daldevio.baseui.utility.RouteArgs
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object FragranceControlDestination : Destination<FragranceControlDestination.FragranceControlDestinationArgs>() {

    private const val BASE_ROUTE = "FragranceControl"
    private const val KEY_FRAGRANCE_CONTROL_ARGS = "FragranceControlArgs"

    /**
     * The placeholder name must match the argument declared in arguments so the library binds the
     * path segment to it.
     */
    override val route = "$BASE_ROUTE/{$KEY_FRAGRANCE_CONTROL_ARGS}"

    /**
     * Null args throw instead of producing a route, because the route template has a required
     * placeholder.
     */
    override fun getDestination(args: FragranceControlDestinationArgs?): String {
        return args?.let {
            // The JSON is URI-encoded so characters such as quotes, braces and slashes stay inside
            // one path segment; parseValue reverses this with Uri.decode.
            val jsonString = Json.encodeToString(args)
            Uri.Builder()
                .path(BASE_ROUTE)
                .appendPath(Uri.encode(jsonString))
        }?.build()?.toString()
            ?: throw IllegalArgumentException("This destination requires arguments")
    }

    override val arguments: List<NamedNavArgument> get() {
        return listOf(
            navArgument(KEY_FRAGRANCE_CONTROL_ARGS) { type = FragranceControlDestinationArgs.NavigationType }
        )
    }

    override fun parseArgs(backStackEntry: NavBackStackEntry): FragranceControlDestinationArgs {
        // Throws NullPointerException if the entry carries no arguments bundle.
        val bundle = backStackEntry.arguments!!
        // The typed getParcelable overload exists from API 33; older versions use the untyped call
        // with a safe cast, which gives null on a type mismatch.
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_FRAGRANCE_CONTROL_ARGS, FragranceControlDestinationArgs::class.java)
        } else {
            bundle.getParcelable<Parcelable>(KEY_FRAGRANCE_CONTROL_ARGS) as? FragranceControlDestinationArgs
        }
        // A missing or wrongly typed value surfaces here as NullPointerException.
        return args!!
    }

    /**
     * Both annotations are needed: Parcelize lets the bundle hold the args, and Serializable lets
     * them travel as JSON in the route.
     */
    @Parcelize
    @Serializable
    data class FragranceControlDestinationArgs(
        val diffuserId: String,
        val selectedBay: DiffuserBayType,
        val model: DiffuserModel,
        val openTimerSheet: Boolean = false
    ) : RouteArgs, Parcelable{
        // Stores the args as a Parcelable in bundles and reads them from URI-encoded JSON in routes.
        companion object NavigationType : NavType<FragranceControlDestinationArgs>(false) {
            /**
             * Uses the same version split as parseArgs.
             */
            override fun get(bundle: Bundle, key: String): FragranceControlDestinationArgs? {
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, FragranceControlDestinationArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(key) as? FragranceControlDestinationArgs
                }
            }

            /**
             * Decodes in the reverse order of getDestination: URI-decode, then parse the JSON.
             */
            override fun parseValue(value: String): FragranceControlDestinationArgs {
                return Json.decodeFromString<FragranceControlDestinationArgs>(Uri.decode(value))
            }

            /**
             * Stored as a Parcelable so get and parseArgs can read it back by the same key.
             */
            override fun put(bundle: Bundle, key: String, value: FragranceControlDestinationArgs) {
                bundle.putParcelable(key, value)
            }
        }
    }

    object SubDestinations {
        /**
         * The route has no placeholder, so it takes EmptyArgs.
         */
        object FragranceControlDestinationMain : Destination<EmptyArgs>() {
            override val route = "$BASE_ROUTE/FragranceControlMain"
        }
    }
}
