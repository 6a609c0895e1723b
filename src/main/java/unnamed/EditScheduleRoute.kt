/*
 * Defines a navigation destination for editing a schedule, whose single path argument carries
 * every schedule field as one EditScheduleArgs value. createRoute puts the encoded args into the
 * path segment after the base route. The navigation type's parseValue turns that URI-encoded JSON
 * back into an object with Gson, and put stores it in the Bundle as a Parcelable. extractArgs
 * later reads it from the back stack entry's Bundle.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.google.gson.Gson
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import kotlinx.parcelize.Parcelize

object EditScheduleRoute : TypedDestination<EditScheduleRoute.EditScheduleArgs>() {

    private const val BASE_ROUTE = "ScheduleSetup/Edit"
    private const val KEY_EDIT_SCHEDULE_ARGS = "editScheduleArgs"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_EDIT_SCHEDULE_ARGS) {
                type = EditScheduleArgs.NavigationType
            }
        )

    /**
     * The braces mark the placeholder filled from the one segment createRoute appends, so both
     * rely on KEY_EDIT_SCHEDULE_ARGS.
     */
    override val route: String = "$BASE_ROUTE/{$KEY_EDIT_SCHEDULE_ARGS}"

    /**
     * Null args throw IllegalArgumentException, and Uri.Builder escapes the appended segment so
     * slashes in the encoded args cannot split it.
     */
    override fun createRoute(args: EditScheduleArgs?): String =
        Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(encodeArgs(requireNotNull(args) { "This destination requires arguments" }))
            .build()
            .toString()

    @Suppress("DEPRECATION")
    fun extractArgs(backStackEntry: NavBackStackEntry): EditScheduleArgs {
        // Both !! calls throw if the entry has no Bundle or holds no EditScheduleArgs under the
        // key, so call this only for entries of this route.
        val bundle = backStackEntry.arguments!!
        // API 33 added the class-checked getParcelable; older levels need the deprecated untyped
        // call plus a safe cast.
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_EDIT_SCHEDULE_ARGS, EditScheduleArgs::class.java)
        } else {
            bundle.getParcelable<Parcelable>(KEY_EDIT_SCHEDULE_ARGS) as? EditScheduleArgs
        }
        return args!!
    }

    @Parcelize
    data class EditScheduleArgs(
        val scheduleId: String,
        val bayType: DiffuserBayType,
        val name: EmojiString,
        val days: List<Int>,
        val startTime: DeviceScheduleTimeEntity,
        val endTime: DeviceScheduleTimeEntity,
        val lightSettings: LightSettings,
        val fragranceIntensity: FragranceIntensity,
        val disabledUntil: Long
    ) : DestinationArgs<EditScheduleArgs>, Parcelable {

        companion object NavigationType : NavTypeBase<EditScheduleArgs>(isNullableAllowed = false) {

            override fun put(bundle: Bundle, key: String, value: EditScheduleArgs) {
                bundle.putParcelable(key, value)
            }

            @Suppress("DEPRECATION")
            override fun get(bundle: Bundle, key: String): EditScheduleArgs? =
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, EditScheduleArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(key) as? EditScheduleArgs
                }

            /**
             * Expects the path text to be URI-encoded JSON whose fields match EditScheduleArgs.
             */
            override fun parseValue(value: String): EditScheduleArgs =
                Gson().fromJson(Uri.decode(value), EditScheduleArgs::class.java)
        }
    }
}
