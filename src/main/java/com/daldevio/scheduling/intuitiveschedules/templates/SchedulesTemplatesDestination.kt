/*
 * Defines the navigation destination for the schedules templates screen. Its one argument, a
 * parcelable holding a preselected bay type, travels as a path segment of the route. createRoute
 * appends the output of encodeArgs to "SchedulesTemplates". When the route is matched,
 * NavigationType.parseValue URI-decodes that segment and parses it with Gson, so the encoded form
 * must be JSON that Gson can read. The parsed value is stored in the entry's Bundle through put,
 * and extractArgs reads it back with getParcelable.
 */
package com.daldevio.scheduling.intuitiveschedules.templates

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object SchedulesTemplatesDestination : Destination<SchedulesTemplatesDestination.SchedulesTemplatesArgs>() {
    /**
     * The placeholder name must match the key declared in arguments and read in extractArgs, so
     * the segment is parsed by NavigationType and stored under that key.
     */
    override val route = "SchedulesTemplates/{$KEY_SCHEDULES_TEMPLATES_ARGS}"

    /**
     * Null args throw IllegalArgumentException, because the route pattern has no form without the
     * argument segment.
     */
    fun createRoute(args: SchedulesTemplatesArgs?): String {
        if (args != null) {
            // appendPath percent-encodes the segment, so a slash inside the encoded args cannot
            // split the path into extra segments.
            return Uri.Builder().path(BASE_ROUTE)
                .appendPath(encodeArgs(args))
                .build().toString()
        } else {
            throw IllegalArgumentException("This destination requires arguments")
        }
    }

    override val arguments: List<NamedNavArgument> get() {
        return listOf(
            navArgument(KEY_SCHEDULES_TEMPLATES_ARGS) {
                // NavigationType passes false to NavType, so this argument can never be null.
                type = SchedulesTemplatesArgs.NavigationType
            }
        )
    }

    override fun getDestination(args: SchedulesTemplatesArgs?): String {
        return createRoute(args)
    }

    /**
     * Throws NullPointerException if the entry has no arguments or no matching parcelable, so call
     * it only for entries of this destination.
     */
    fun extractArgs(backStackEntry: NavBackStackEntry) = backStackEntry.arguments!!.let {
        // The typed getParcelable overload only exists from API 33 on
        val parcelable = if (Build.VERSION.SDK_INT >= 33) {
            it.getParcelable(KEY_SCHEDULES_TEMPLATES_ARGS, SchedulesTemplatesArgs::class.java)
        } else {
            // A value of any other type becomes null here and then fails at the non-null assertion
            // below.
            it.getParcelable<Parcelable>(KEY_SCHEDULES_TEMPLATES_ARGS) as? SchedulesTemplatesArgs
        }
        parcelable!!
    }

    @Parcelize
    data class SchedulesTemplatesArgs(
        val preselectedBayType: DeviceBayType,
    ) : RouteArgs, Parcelable {
        companion object NavigationType : NavType<SchedulesTemplatesArgs>(false) {
            override fun get(bundle: Bundle, key: String): SchedulesTemplatesArgs? {
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, SchedulesTemplatesArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(key) as? SchedulesTemplatesArgs
                }
            }

            /**
             * Gson throws on malformed JSON, which surfaces as a navigation failure rather than a
             * null value.
             */
            override fun parseValue(value: String): SchedulesTemplatesArgs {
                return Gson().fromJson(Uri.decode(value), SchedulesTemplatesArgs::class.java)
            }

            override fun put(bundle: Bundle, key: String, value: SchedulesTemplatesArgs) {
                bundle.putParcelable(key, value)
            }

        }
    }

    private const val KEY_SCHEDULES_TEMPLATES_ARGS = "schedulesTemplatesArgs"
    private const val BASE_ROUTE = "SchedulesTemplates"
}
