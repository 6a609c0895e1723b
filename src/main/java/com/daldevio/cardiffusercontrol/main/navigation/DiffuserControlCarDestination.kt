/*
 * Defines the navigation routes for the car diffuser screens: a base route, a main sub-route with
 * no arguments, and a swap-fragrance sub-route that carries one typed argument. To open
 * swap-fragrance, the caller builds a route with getDestination, which puts the arguments in the
 * path as encoded JSON. The navigation library then matches the route pattern and turns that path
 * segment back into an object through NavigationType.parseValue. It stores the result in the
 * bundle with put, and parseArgs later reads it back from the back stack entry.
 */
package com.daldevio.cardiffusercontrol.main.navigation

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
import com.daldevio.baseui.utility.EmptyArgs
import com.daldevio.baseui.utility.RouteArgs
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object DiffuserControlCarDestination : Destination<EmptyArgs>() {
    private const val BASE_ROUTE = "DiffuserMain"
    override val route: String = BASE_ROUTE

    object SubDestinations {

        object CarDiffuserControlMain : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/CarDiffuserControlMain"
        }

        object SwapFragranceDestination : Destination<SwapFragranceDestination.SwapFragranceArgs>() {
            private const val SWAP_FRAGRANCE_ROUTE = "$BASE_ROUTE/SwapFragrance"
            private const val KEY_SWAP_FRAGRANCE_ARGS = "swapFragranceArgs"
            /**
             * The placeholder name must match the key registered in arguments, or the library
             * cannot fill this argument from the path.
             */
            override val route: String = "$SWAP_FRAGRANCE_ROUTE/{$KEY_SWAP_FRAGRANCE_ARGS}"

            private fun NavArgumentBuilder.configureSwapFragranceArgument() {
                type = SwapFragranceArgs.NavigationType
            }

            override val arguments: List<NamedNavArgument>
                get() = listOf(
                    navArgument(KEY_SWAP_FRAGRANCE_ARGS) { configureSwapFragranceArgument() }
                )

            /**
             * This must only be called for an entry reached through this route. Either !! throws
             * if the bundle is missing or the stored value is not a SwapFragranceArgs, because as?
             * yields null.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): SwapFragranceArgs {
                val bundle = backStackEntry.arguments!!
                // The typed getParcelable overload exists only from API 33. Older versions use the
                // untyped call with a safe cast.
                val args = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(KEY_SWAP_FRAGRANCE_ARGS, SwapFragranceArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(KEY_SWAP_FRAGRANCE_ARGS) as? SwapFragranceArgs
                }
                return args!!
            }

            /**
             * The result looks like DiffuserMain/SwapFragrance/ followed by the encoded JSON.
             * Uri.encode keeps the JSON's quotes and braces from breaking the path segment.
             */
            override fun getDestination(args: SwapFragranceArgs?): String {
                if (args == null) {
                    throw IllegalArgumentException("This destination requires arguments")
                }
                // The arguments travel in the route as URI-encoded JSON
                return Uri.Builder()
                    .path(SWAP_FRAGRANCE_ROUTE)
                    .appendPath(Uri.encode(Json.encodeToString<SwapFragranceArgs>(args)))
                    .build()
                    .toString()
            }

            /**
             * Both annotations are needed: Parcelize for the bundle and Serializable for the route
             * string.
             */
            @Parcelize
            @Serializable
            data class SwapFragranceArgs(val swapFragranceActionType: SwapFragranceActionType) :
                RouteArgs, Parcelable {

                // Stores the arguments as a Parcelable in the bundle and parses them from JSON in the route
                companion object NavigationType : NavType<SwapFragranceArgs>(isNullableAllowed = false) {
                    override fun get(bundle: Bundle, key: String): SwapFragranceArgs? {
                        return if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable(key, SwapFragranceArgs::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            bundle.getParcelable<Parcelable>(key) as? SwapFragranceArgs
                        }
                    }

                    /**
                     * This reverses getDestination by undoing the URI escapes and then decoding
                     * the JSON. Malformed input makes the JSON decoder throw.
                     */
                    override fun parseValue(value: String): SwapFragranceArgs {
                        return Json.decodeFromString<SwapFragranceArgs>(Uri.decode(value))
                    }

                    /**
                     * Storing the value as a Parcelable is what lets get and parseArgs read it
                     * back through getParcelable.
                     */
                    override fun put(bundle: Bundle, key: String, value: SwapFragranceArgs) {
                        bundle.putParcelable(key, value)
                    }
                }
            }
        }

    }
}
