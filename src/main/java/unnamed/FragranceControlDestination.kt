/*
 * A typed navigation destination that carries one parcelable argument object holding a diffuser
 * id, a selected bay and a model. buildRoute appends the output of encodeArgs as a single path
 * segment after the base route. The nav type turns that segment back into an object by
 * URI-decoding it and parsing it as JSON. Both bundle readers branch on SDK level because the
 * typed getParcelable overload exists only from Tiramisu.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.google.gson.Gson
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.parcelize.Parcelize

object FragranceControlDestination: TypedDestination<FragranceControlDestination.FragranceControlDestinationArgs>() {

    private const val BASE_ROUTE = "FragranceControl"

    private const val KEY_FRAGRANCE_CONTROL_ARGS = "FragranceControlArgs"

    /**
     * The placeholder makes the whole argument object one path segment, as in
     * FragranceControl/{FragranceControlArgs}.
     */
    override val route = "$BASE_ROUTE/{$KEY_FRAGRANCE_CONTROL_ARGS}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_FRAGRANCE_CONTROL_ARGS) {
                type = FragranceControlDestinationArgs.NavigationType
            }
        )

    override fun buildRoute(args: FragranceControlDestinationArgs?): String {
        // The argument is declared non-nullable, so a route without it cannot be built.
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        // Uri.Builder percent-encodes the appended segment, so a '/' inside the encoded args
        // cannot split the route.
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(encodeArgs(args))
            .build()
            .toString()
    }

    @Parcelize
    data class FragranceControlDestinationArgs(
        val diffuserId: String,
        val selectedBay: DiffuserBayType,
        val model: DiffuserModel,
    ) : DestinationArgs {
        companion object NavigationType : NavTypeBase<FragranceControlDestinationArgs>(isNullableAllowed = false) {
            override fun put(bundle: Bundle, key: String, value: FragranceControlDestinationArgs) =
                bundle.putParcelable(key, value)
            @Suppress("DEPRECATION")
            override fun get(bundle: Bundle, key: String): FragranceControlDestinationArgs? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(key, FragranceControlDestinationArgs::class.java)
                } else {
                    // Older SDKs use the untyped getter, and the safe cast yields null if the
                    // stored value has another type.
                    bundle.getParcelable<Parcelable>(key) as? FragranceControlDestinationArgs
                }
            /**
             * Uri.decode undoes the percent-encoding from buildRoute before Gson parses the text
             * as JSON.
             */
            override fun parseValue(value: String): FragranceControlDestinationArgs =
                Gson().fromJson(Uri.decode(value), FragranceControlDestinationArgs::class.java)
        }
    }

    @Suppress("DEPRECATION")
    fun fromBackStackEntry(backStackEntry: NavBackStackEntry): FragranceControlDestinationArgs {
        // Throws NullPointerException if the entry has no arguments, or if the stored value is
        // missing or of another type.
        val arguments = backStackEntry.arguments!!
        val args = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable(KEY_FRAGRANCE_CONTROL_ARGS, FragranceControlDestinationArgs::class.java)
        } else {
            arguments.getParcelable<Parcelable>(KEY_FRAGRANCE_CONTROL_ARGS) as? FragranceControlDestinationArgs
        }
        return args!!
    }
}
