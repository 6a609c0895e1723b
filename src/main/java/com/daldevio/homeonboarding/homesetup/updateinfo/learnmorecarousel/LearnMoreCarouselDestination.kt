/*
 * Defines the navigation destination for the learn-more carousel, whose route carries a device id
 * and hardware version in one path segment. createRoute builds the route, and Navigation parses
 * the segment with NavigationType.parseValue. Navigation then stores the result in the back stack
 * Bundle via put, where getArgs reads it. The shared key constant must stay the same across the
 * route, the argument declaration and every lookup.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.learnmorecarousel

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

object LearnMoreCarouselDestination : Destination<LearnMoreCarouselDestination.LearnMoreCarouselArgs>() {
    private const val BASE_ROUTE = "LearnMoreCarousel"
    /**
     * The braces name the argument declared below; the const key is inlined even though it appears
     * later in the object.
     */
    override val route = "$BASE_ROUTE/{$KEY_LEARN_MORE_CAROUSEL_ARGS}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
                navArgument(KEY_LEARN_MORE_CAROUSEL_ARGS) {
                    // Makes Navigation parse the segment into a LearnMoreCarouselArgs rather than
                    // keep a string.
                    type = LearnMoreCarouselArgs.NavigationType
                }
        )

    /**
     * Null is rejected by createRoute.
     */
    override fun getDestination(args: LearnMoreCarouselArgs?): String = createRoute(args)

    /**
     * Creates a route string from the given arguments.
     */
    fun createRoute(args: LearnMoreCarouselArgs?): String {
        // Rejects null with IllegalArgumentException, which getDestination relies on.
        requireNotNull(args) { "This destination requires arguments" }
        // Appends the encodeArgs result as the single segment after the base route.
        return Uri.Builder().path(BASE_ROUTE).appendPath(encodeArgs(args)).build().toString()
    }

    /**
     * Extracts the given arguments from the [NavBackStackEntry].
     *
     * Do not call this method when this destination has no arguments defined.
     */
    fun getArgs(backStackEntry: NavBackStackEntry): LearnMoreCarouselArgs {
        // Throws NullPointerException when the entry has no arguments Bundle.
        val bundle = backStackEntry.arguments!!
        // The typed lookup is only available from API 33 on.
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_LEARN_MORE_CAROUSEL_ARGS, LearnMoreCarouselArgs::class.java)
        } else {
            // A stored value of another type turns into null instead of throwing.
            bundle.getParcelable<Parcelable>(KEY_LEARN_MORE_CAROUSEL_ARGS) as? LearnMoreCarouselArgs
        }
        // A missing or mistyped value ends here in a NullPointerException.
        return args!!
    }

    private const val KEY_LEARN_MORE_CAROUSEL_ARGS = "learnMoreCarouselArgs"

    @Parcelize
    data class LearnMoreCarouselArgs(val deviceId: String, val hwVersion: String) : RouteArgs, Parcelable {
        /**
         * Nulls are not allowed, so this argument always resolves to an object.
         */
        companion object NavigationType : NavType<LearnMoreCarouselArgs>(isNullableAllowed = false) {
            override fun put(bundle: Bundle, key: String, value: LearnMoreCarouselArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): LearnMoreCarouselArgs? {
                // The typed lookup is only available from API 33 on.
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, LearnMoreCarouselArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(key) as? LearnMoreCarouselArgs
                }
            }

            /**
             * Decodes the segment and reads it as JSON: {"deviceId":"d1","hwVersion":"2"} gives
             * deviceId "d1" and hwVersion "2", matched by field name.
             */
            override fun parseValue(value: String): LearnMoreCarouselArgs =
                    Gson().fromJson(Uri.decode(value), LearnMoreCarouselArgs::class.java)
        }
    }
}
