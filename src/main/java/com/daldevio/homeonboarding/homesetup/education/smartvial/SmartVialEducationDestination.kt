/*
 * Defines the navigation destination for the smart vial education screen, whose route carries one
 * args object in a single path segment. createRoute, reached through getDestination, builds the
 * route from non-null args. Navigation matches it against the route pattern and parses the segment
 * back into an object with NavigationType.parseValue. It then stores that object in the back stack
 * entry's Bundle with put, and getArgs reads it back from there. One key constant ties the route
 * placeholder, the declared argument and every Bundle lookup together.
 */
package com.daldevio.homeonboarding.homesetup.education.smartvial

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
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object SmartVialEducationDestination : Destination<SmartVialEducationDestination.SmartVialEducationDestinationArgs>() {
    private const val BASE_ROUTE = "SmartVialEducation"
    /**
     * The placeholder must match the declared argument name; being a const val, the key is inlined
     * here although declared further down.
     */
    override val route = "$BASE_ROUTE/{$KEY_SMART_VIAL_EDUCATION_ARGS}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
                navArgument(KEY_SMART_VIAL_EDUCATION_ARGS) {
                    // The custom NavType lets the path segment become an args object instead of a
                    // plain string.
                    type = SmartVialEducationDestinationArgs.NavigationType
                }
        )

    /**
     * Null is rejected in createRoute.
     */
    override fun getDestination(args: SmartVialEducationDestinationArgs?): String =
            createRoute(args)

    /**
     * Creates a route string from the given arguments.
     */
    fun createRoute(args: SmartVialEducationDestinationArgs?): String {
        // A null args fails here with IllegalArgumentException, so no route is built without its
        // segment.
        requireNotNull(args) { "This destination requires arguments" }
        // Yields the base route followed by one segment from encodeArgs, matching the two-part
        // route pattern.
        return Uri.Builder().path(BASE_ROUTE).appendPath(encodeArgs(args)).build().toString()
    }

    /**
     * Extracts the given arguments from the [NavBackStackEntry].
     *
     * Do not call this method when this destination has no arguments defined.
     */
    fun getArgs(backStackEntry: NavBackStackEntry): SmartVialEducationDestinationArgs {
        // Throws NullPointerException if the entry carries no arguments Bundle.
        val bundle = backStackEntry.arguments!!
        // The typed lookup is only available from API 33 on.
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_SMART_VIAL_EDUCATION_ARGS, SmartVialEducationDestinationArgs::class.java)
        } else {
            // A value of another type becomes null here rather than a ClassCastException.
            bundle.getParcelable<Parcelable>(KEY_SMART_VIAL_EDUCATION_ARGS) as? SmartVialEducationDestinationArgs
        }
        // Fails with NullPointerException when the key is missing or holds another type.
        return args!!
    }

    private const val KEY_SMART_VIAL_EDUCATION_ARGS = "smartVialEducationArgs"

    @Parcelize
    data class SmartVialEducationDestinationArgs(val deviceId: String) : RouteArgs, Parcelable {
        /**
         * Because nulls are disallowed, the navigation argument can only hold an args object.
         */
        companion object NavigationType : NavType<SmartVialEducationDestinationArgs>(isNullableAllowed = false) {
            override fun put(bundle: Bundle, key: String, value: SmartVialEducationDestinationArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): SmartVialEducationDestinationArgs? {
                // The typed lookup is only available from API 33 on.
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, SmartVialEducationDestinationArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(key) as? SmartVialEducationDestinationArgs
                }
            }

            /**
             * Expects a URI-encoded JSON object: "%7B%22deviceId%22%3A%22d1%22%7D" decodes to
             * {"deviceId":"d1"}, and Gson fills the field by name to give deviceId "d1".
             */
            override fun parseValue(value: String): SmartVialEducationDestinationArgs =
                    Gson().fromJson(Uri.decode(value), SmartVialEducationDestinationArgs::class.java)
        }
    }
}
