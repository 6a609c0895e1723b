/*
 * Defines a typed navigation destination whose single argument, a device id wrapped in a
 * parcelable object, travels inside the route path. buildRoute encodes the arguments into one path
 * segment. When navigation resolves the route, the custom nav type parses that segment as
 * URI-decoded JSON with Gson and stores the object in the argument bundle as a parcelable.
 * parseArgs later reads it back from the back-stack entry, using the type-safe bundle call on API
 * 33 and newer and the deprecated one before.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.gson.Gson

internal object LegacyVialEducationRoute : TypedDestination<LegacyVialEducationRoute.LegacyVialEducationDestinationArgs>() {
    /**
     * The placeholder in braces must match the name registered in arguments() so navigation can
     * bind the path segment to that argument.
     */
    override val route = "$BASE_ROUTE/{$KEY_LEGACY_VIAL_EDUCATION_ARGS}"

    override fun arguments(): List<NamedNavArgument> = listOf(
        navArgument(KEY_LEGACY_VIAL_EDUCATION_ARGS) { type = LegacyVialEducationDestinationArgs.NavigationType },
    )

    override fun buildRoute(args: LegacyVialEducationDestinationArgs?): String {
        if (args == null) {
            // Null args are rejected because the route always needs a path segment to parse.
            throw IllegalArgumentException("This destination requires arguments")
        }
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(LegacyVialEducationRoute.encodeArgs(args))
            .build()
            .toString()
    }

    fun parseArgs(backStackEntry: NavBackStackEntry): LegacyVialEducationDestinationArgs {
        // Both non-null assertions throw if the entry has no arguments, or if the value under the
        // key is missing or of another type.
        val bundle = backStackEntry.arguments!!
        val parcelable = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_LEGACY_VIAL_EDUCATION_ARGS, LegacyVialEducationDestinationArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(KEY_LEGACY_VIAL_EDUCATION_ARGS) as? LegacyVialEducationDestinationArgs
        }
        return parcelable!!
    }

    data class LegacyVialEducationDestinationArgs(
        val deviceId: String,
    ) : DestinationArgs, Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(deviceId)
        }

        companion object {
            @JvmField
            val NavigationType = ArgsNavType()

            @JvmField
            val CREATOR: Parcelable.Creator<LegacyVialEducationDestinationArgs> = ArgsCreator()
        }

        class ArgsCreator : Parcelable.Creator<LegacyVialEducationDestinationArgs> {
            /**
             * Reads the one string writeToParcel wrote; a null string throws.
             */
            override fun createFromParcel(parcel: Parcel) = LegacyVialEducationDestinationArgs(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<LegacyVialEducationDestinationArgs?>(size)
        }

        class ArgsNavType : NavType<LegacyVialEducationDestinationArgs>(isNullableAllowed = false) {
            override fun put(bundle: Bundle, key: String, value: LegacyVialEducationDestinationArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): LegacyVialEducationDestinationArgs? {
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, LegacyVialEducationDestinationArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(key) as? LegacyVialEducationDestinationArgs
                }
            }

            /**
             * Expects the path segment to be URI-encoded JSON with a deviceId field.
             */
            override fun parseValue(value: String): LegacyVialEducationDestinationArgs = Gson().fromJson(
                Uri.decode(value),
                LegacyVialEducationDestinationArgs::class.java,
            )
        }
    }

    private const val BASE_ROUTE = "LegacyVialEducation"
    private const val KEY_LEGACY_VIAL_EDUCATION_ARGS = "legacyVialEducationArgs"
}
