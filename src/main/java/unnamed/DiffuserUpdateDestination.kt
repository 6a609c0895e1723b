/*
 * Defines a navigation destination whose route carries one DiffuserUpdateArgs value holding a
 * device id and hardware version. buildRoute appends the segment produced by serializeArgs after
 * the base route. When the route is parsed, NavigationType.parseValue URL-decodes that segment and
 * reads it as JSON, and put stores the result in the back-stack Bundle as a Parcelable. decodeArgs
 * and get then read it back from that Bundle.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.navArgument
import com.google.gson.Gson
import kotlinx.parcelize.Parcelize

object DiffuserUpdateDestination : TypedDestination<DiffuserUpdateDestination.DiffuserUpdateArgs>() {

    private const val KEY_DIFFUSER_UPDATE_ARGS: String = "diffuserUpdateArgs"
    private const val BASE_ROUTE = "DiffuserUpdate"

    /**
     * The placeholder must match the argument key declared in arguments, so navigation can bind
     * the path segment to it.
     */
    override val route: String = "$BASE_ROUTE/{$KEY_DIFFUSER_UPDATE_ARGS}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_DIFFUSER_UPDATE_ARGS) { type = DiffuserUpdateArgs.NavigationType }
        )

    fun decodeArgs(backStackEntry: NavBackStackEntry): DiffuserUpdateArgs {
        val bundle = backStackEntry.arguments!!
        // The typed getParcelable overload exists only from API 33, so older versions use the
        // deprecated untyped call with a safe cast. The trailing !! throws if the entry has no
        // arguments or the value is missing or of another type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(KEY_DIFFUSER_UPDATE_ARGS, DiffuserUpdateArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(KEY_DIFFUSER_UPDATE_ARGS) as? DiffuserUpdateArgs
        }!!
    }

    override fun buildRoute(args: DiffuserUpdateArgs?): String {
        // Null args throw IllegalArgumentException, because the route pattern has no optional
        // segment to fall back on.
        requireNotNull(args) { "This destination requires arguments" }
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(serializeArgs(args))
            .build()
            .toString()
    }


    @Parcelize
    data class DiffuserUpdateArgs(
        val deviceId: String,
        val hwVersion: String
    ) : Parcelable {
        companion object NavigationType : NavTypeBase<DiffuserUpdateArgs>(isNullableAllowed = false) {
            override fun put(bundle: Bundle, key: String, value: DiffuserUpdateArgs) =
                bundle.putParcelable(key, value)

            override fun get(bundle: Bundle, key: String): DiffuserUpdateArgs? {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(key, DiffuserUpdateArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable(key) as? DiffuserUpdateArgs
                }
            }

            /**
             * Percent-escapes are undone first, then a fresh Gson instance maps the JSON fields
             * onto the data class.
             */
            override fun parseValue(value: String): DiffuserUpdateArgs {
                return Gson().fromJson(Uri.decode(value), DiffuserUpdateArgs::class.java)
            }
        }
    }
}
