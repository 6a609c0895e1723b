/*
 * Declares the navigation routes for the diffuser firmware update flow, all nested under one base
 * route. Steps without data expose only a fixed route string. Steps that carry data define a route
 * template with one placeholder, a builder that fills it, a NavType declaration and a parser that
 * reads the value back. When navigating, getDestination builds the concrete path, the navigation
 * library matches it against route, and parseArgs extracts the value from the resulting back stack
 * entry, so the key, template and argument list of each object must stay in step.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.navigation

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs
import com.daldevio.baseui.utility.RouteArgs

object DiffuserUpdateCarDestination : Destination<EmptyArgs>() {
    /**
     * Every sub-route starts with this prefix, so the whole flow groups under one path root.
     */
    private const val BASE_ROUTE = "DiffuseUpdate"

    override val route: String = BASE_ROUTE

    object SubDestinations {

        object DiffuserCheckForUpdates : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/DiffuserCheckForUpdatesCar"
        }

        object DiffuserNeedsUpdate :
            Destination<DiffuserNeedsUpdate.DiffuserNeedsUpdateArgs>() {
            private const val BASE_DIFFUSER_NEEDS_UPDATE_ROUTE =
                "$BASE_ROUTE/DiffuserNeedsUpdateCar"
            private const val KEY_CAR_PRO_FIRMWARE_BINARY_URL = "carProFirmwareBinaryURL"
            /**
             * The placeholder name in braces must equal the navArgument key below, or the argument
             * is not bound to the route.
             */
            override val route: String
                get() = "$BASE_DIFFUSER_NEEDS_UPDATE_ROUTE/{$KEY_CAR_PRO_FIRMWARE_BINARY_URL}"

            /**
             * Null args fail fast with IllegalArgumentException. appendPath percent-encodes its
             * segment, so a value such as "a/b" becomes "a%2Fb" and the result stays one segment
             * matching the placeholder instead of extending the path.
             */
            override fun getDestination(args: DiffuserNeedsUpdateArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_DIFFUSER_NEEDS_UPDATE_ROUTE)
                    .appendPath(args.firmwareFileURL)
                    .build()
                    .toString()
            }

            /**
             * The argument is declared as a string type, matching the String field the parser
             * fills.
             */
            override val arguments: List<NamedNavArgument>
                get() = listOf(
                    navArgument(KEY_CAR_PRO_FIRMWARE_BINARY_URL) {
                        type = NavType.StringType
                    }
                )

            /**
             * Both double-bangs throw NullPointerException if the entry has no arguments bundle or
             * lacks the key, as when the screen is reached by a route not built through
             * getDestination.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): DiffuserNeedsUpdateArgs {
                val firmwareFileURL = backStackEntry.arguments!!.getString(KEY_CAR_PRO_FIRMWARE_BINARY_URL)!!

                return DiffuserNeedsUpdateArgs(
                    firmwareFileURL = firmwareFileURL
                )
            }

            data class DiffuserNeedsUpdateArgs(val firmwareFileURL: String) : RouteArgs
        }

        /**
         * Mirrors DiffuserNeedsUpdate under its own base route; the key constant is private to
         * each object, so the repeated name does not clash.
         */
        object DiffuserUpdatingCarousel :
            Destination<DiffuserUpdatingCarousel.DiffuserUpdatingCarouselArgs>() {
            private const val BASE_DIFFUSER_UPDATING_CAROUSEL_ROUTE =
                "$BASE_ROUTE/DiffuserUpdatingCarousel"
            private const val KEY_CAR_PRO_FIRMWARE_BINARY_URL = "carProFirmwareBinaryURL"
            override val route: String
                get() = "$BASE_DIFFUSER_UPDATING_CAROUSEL_ROUTE/{$KEY_CAR_PRO_FIRMWARE_BINARY_URL}"

            override fun getDestination(args: DiffuserUpdatingCarouselArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_DIFFUSER_UPDATING_CAROUSEL_ROUTE)
                    .appendPath(args.firmwareFileURL)
                    .build()
                    .toString()
            }

            override val arguments: List<NamedNavArgument>
                get() = listOf(
                    navArgument(KEY_CAR_PRO_FIRMWARE_BINARY_URL) {
                        type = NavType.StringType
                    }
                )

            override fun parseArgs(backStackEntry: NavBackStackEntry): DiffuserUpdatingCarouselArgs {
                val firmwareFileURL =
                    backStackEntry.arguments!!.getString(KEY_CAR_PRO_FIRMWARE_BINARY_URL)!!

                return DiffuserUpdatingCarouselArgs(
                    firmwareFileURL = firmwareFileURL
                )
            }

            data class DiffuserUpdatingCarouselArgs(val firmwareFileURL: String) : RouteArgs
        }

        object DiffuserUpToDateCarousel : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/DiffuserUpToDateCarouselCar"
        }

        object DiffuserUpdateFailed : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/DiffuserUpdateFailedCar"
        }

        /**
         * Carries the carousel flag as a string path segment rather than a boolean, so the code
         * that builds the route and the code that reads it must agree on its text form.
         */
        object DiffuserUpToDate : Destination<DiffuserUpToDate.DiffuserUpToDateArgs>() {
            private const val BASE_DIFFUSER_UPTO_DATE_ROUTE =
                "$BASE_ROUTE/DiffuserUpToDateCar"
            private const val KEY_IS_CAROUSEL_SHOWN = "isCarouselShown"
            override val route: String
                get() = "$BASE_DIFFUSER_UPTO_DATE_ROUTE/{$KEY_IS_CAROUSEL_SHOWN}"

            override fun getDestination(args: DiffuserUpToDateArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_DIFFUSER_UPTO_DATE_ROUTE)
                    .appendPath(args.isCarouselShown)
                    .build()
                    .toString()
            }

            override val arguments: List<NamedNavArgument>
                get() = listOf(
                    navArgument(KEY_IS_CAROUSEL_SHOWN) {
                        type = NavType.StringType
                    }
                )

            /**
             * The segment is returned exactly as the route delivered it, with no conversion to a
             * boolean.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): DiffuserUpToDateArgs {
                val firmwareFileURL =
                    backStackEntry.arguments!!.getString(KEY_IS_CAROUSEL_SHOWN)!!

                return DiffuserUpToDateArgs(
                    isCarouselShown = firmwareFileURL
                )
            }

            data class DiffuserUpToDateArgs(val isCarouselShown: String) : RouteArgs
        }
    }
}
