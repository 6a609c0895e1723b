/*
 * Builds and reads the navigation route for editing a schedule, where the whole EditScheduleArgs
 * value travels as one route argument. toRoute turns the args into a single path segment. The
 * NavigationType parses that segment back, stores it in the bundle as a Parcelable, and getArgs
 * reads it from the back-stack entry.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import kotlinx.parcelize.Parcelize
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object EditScheduleDestination : Destination<EditScheduleDestination.EditScheduleArgs>() {
    private const val BASE_ROUTE = "ScheduleSetup/Edit"
    private const val KEY_EDIT_SCHEDULE_ARGS = "editScheduleArgs"

    /**
     * The placeholder name must equal the key given to navArgument in arguments, or the segment is
     * not bound to the argument.
     */
    override val route: String = "$BASE_ROUTE/{$KEY_EDIT_SCHEDULE_ARGS}"

    @Parcelize
    data class EditScheduleArgs(
        val scheduleId: String,
        val bayType: DiffuserBayType,
        val name: EmojiString,
        val days: List<Int>,
        val startTime: DeviceScheduleTimeEntity,
        val endTime: DeviceScheduleTimeEntity,
        val lightSettings: DiffuserLightSettings,
        val fragranceIntensity: FragranceIntensity,
        val disabledUntil: Long
    ) : RouteArgs, Parcelable {

        // Carries the arguments as a Parcelable in bundles and as URI-encoded JSON in routes.
        companion object NavigationType : NavType<EditScheduleArgs>(isNullableAllowed = false) {
            /**
             * The segment is URI-decoded before Gson builds the object by reflection, so this path
             * does not go through the Parcelize code.
             */
            override fun parseValue(value: String): EditScheduleArgs {
                return Gson().fromJson(
                    Uri.decode(value),
                    EditScheduleArgs::class.java
                )
            }

            override fun put(bundle: Bundle, key: String, value: EditScheduleArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): EditScheduleArgs? {
                // API 33 and up use the typed lookup; older versions cast, which yields null when
                // the stored value is of another type.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(key, EditScheduleArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(key) as? EditScheduleArgs
                }
            }
        }
    }

    /**
     * The getter builds a new list on each access.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_EDIT_SCHEDULE_ARGS) {
                type = EditScheduleArgs.NavigationType
            }
        )

    override fun getDestination(args: EditScheduleArgs?): String {
        // A null is rejected by toRoute.
        return toRoute(args)
    }

    fun toRoute(args: EditScheduleArgs?): String {
        // getDestination relies on this check to reject null.
        if (args == null) throw IllegalArgumentException("This destination requires arguments")
        return Uri.Builder()
            .apply {
                path(BASE_ROUTE)
                // appendPath percent-encodes the segment, so slashes inside the encoded args
                // cannot split the route.
                appendPath(encodeArgs(args))
            }.build().toString()
    }

    fun getArgs(backStackEntry: NavBackStackEntry): EditScheduleArgs {
        // Throws NullPointerException if the entry has no arguments bundle.
        val navArgs = backStackEntry.arguments!!

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both branches end in !!, so a missing or wrong-typed value throws instead of
            // returning null.
            navArgs.getParcelable(KEY_EDIT_SCHEDULE_ARGS, EditScheduleArgs::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            (navArgs.getParcelable<Parcelable>(KEY_EDIT_SCHEDULE_ARGS) as? EditScheduleArgs)!!
        }
    }
}
