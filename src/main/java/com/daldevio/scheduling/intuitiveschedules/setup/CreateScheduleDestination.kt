/*
 * Defines the navigation destination for creating a schedule, whose single route argument carries
 * a CreateScheduleArgs. getDestination builds the path from those arguments, NavigationType
 * converts between that path segment, the object and the Bundle, and parseArgs reads it back from
 * the back stack entry. Every field except bayType is nullable with a null default, so a caller
 * may prefill any subset of them.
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
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import kotlinx.parcelize.Parcelize
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object CreateScheduleDestination : Destination<CreateScheduleDestination.CreateScheduleArgs>() {
    /**
     * The brace placeholder is filled by the encoded args, giving a path like
     * ScheduleSetup/Create/<segment>.
     */
    override val route = "$BASE_ROUTE/{$KEY_CREATE_SCHEDULE_ARGS}"

    @Parcelize
    data class CreateScheduleArgs(
        val bayType: DiffuserBayType,
        val name: EmojiString? = null,
        val days: List<Int>? = null,
        val startTime: DeviceScheduleTimeEntity? = null,
        val endTime: DeviceScheduleTimeEntity? = null,
        val lightSettings: DiffuserLightSettings? = null,
        val fragranceIntensity: FragranceIntensity? = null
    ) : RouteArgs, Parcelable {
        // Read from the route as URI-encoded JSON, kept in bundles as a Parcelable.
        companion object NavigationType : NavType<CreateScheduleArgs>(isNullableAllowed = false) {
            /**
             * API 33 added the typed getParcelable; older versions read it untyped and cast, which
             * yields null instead of throwing when the entry has another type.
             */
            override fun get(bundle: Bundle, key: String): CreateScheduleArgs? =
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, CreateScheduleArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(key) as? CreateScheduleArgs
                }

            /**
             * Expects the route segment as URI-encoded JSON, so whatever encodeArgs produces must
             * decode back into this shape.
             */
            override fun parseValue(value: String): CreateScheduleArgs =
                Gson().fromJson(Uri.decode(value), CreateScheduleArgs::class.java)

            /**
             * Stored as a Parcelable, so get and parseArgs read it back without any JSON parsing.
             */
            override fun put(bundle: Bundle, key: String, value: CreateScheduleArgs) = bundle.putParcelable(key, value)
        }
    }

    override fun getDestination(args: CreateScheduleArgs?): String {
        // Null is refused here, matching isNullableAllowed = false on the nav type.
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        return Uri.Builder().path(BASE_ROUTE).appendPath(encodeArgs(args)).build().toString()
    }

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_CREATE_SCHEDULE_ARGS) { type = CreateScheduleArgs.NavigationType }
        )

    override fun parseArgs(backStackEntry: NavBackStackEntry): CreateScheduleArgs {
        // Both !! calls throw if the entry has no bundle, or if the key is missing or holds
        // another type.
        val args = backStackEntry.arguments!!
        return if (Build.VERSION.SDK_INT >= 33) {
            args.getParcelable(KEY_CREATE_SCHEDULE_ARGS, CreateScheduleArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>(KEY_CREATE_SCHEDULE_ARGS) as? CreateScheduleArgs
        }!!
    }

    private const val BASE_ROUTE = "ScheduleSetup/Create"
    private const val KEY_CREATE_SCHEDULE_ARGS = "createScheduleArgs"
}
