/*
 * Defines a navigation destination whose route carries one argument object in a single path
 * segment. buildRoute serializes RoomProfileArgs to JSON, URL-encodes it and appends it to the
 * base route. When the route is matched, NavigationType.parseValue decodes that segment, put
 * stores the result in the Bundle as a Parcelable, and parseArgs or get read it back. On API 33
 * and later both readers use the typed getParcelable call. writeToParcel and the creator must keep
 * the same field order, including the int flag that precedes each nullable Long.
 */
package com.daldevio.devicesetup.roomprofile

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.base.utility.EMPTY
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json as JsonFormat

object RoomProfileDestination : Destination<RouteArgs>() {
    private const val BASE_ROUTE = "RoomProfile"
    private const val KEY_ARGS = "RoomProfileArgs"

    /**
     * Yields "RoomProfile/{RoomProfileArgs}". The placeholder must equal the name given to
     * navArgument, or the segment is never bound to NavigationType.
     */
    override val route: String
        get() = "$BASE_ROUTE/{$KEY_ARGS}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_ARGS) {
                configureNavArgument(this)
            }
        )

    /**
     * The argument's NavType decides how the path string is parsed and how the value is kept in
     * the Bundle.
     */
    private fun configureNavArgument(builder: NavArgumentBuilder) {
        builder.type = RoomProfileArgs.NavigationType
    }

    fun buildRoute(args: RoomProfileArgs?): String {
        // There is no route form without the argument segment, so null args fail here instead of
        // producing an unmatched route.
        args ?: throw IllegalArgumentException(
            "This destination requires arguments"
        )
        val builder: Uri.Builder = Uri.Builder()
        builder.path(BASE_ROUTE)
        // The arguments travel as URL-encoded JSON in a single path segment
        builder.appendPath(Uri.encode(JsonFormat.Default.encodeToString<RoomProfileArgs>(args)))
        return builder.build().toString()
    }

    override fun parseArgs(backStackEntry: NavBackStackEntry): RoomProfileArgs? {
        // Returns null when the entry has no bundle, when the key is absent, or, before API 33,
        // when the stored Parcelable is not a RoomProfileArgs.
        val bundleArgs: Bundle = backStackEntry.arguments ?: return null
        return (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundleArgs.getParcelable(KEY_ARGS, RoomProfileArgs::class.java)
            } else {
                @Suppress("DEPRECATION")
                (bundleArgs.getParcelable<Parcelable>(KEY_ARGS) as? RoomProfileArgs)
            }
        )
    }

    override fun getDestination(args: RouteArgs?): String {
        // A null argument reaches buildRoute and throws there. Any other RouteArgs subtype fails
        // this cast with ClassCastException.
        return buildRoute(args as RoomProfileArgs?)
    }

    /**
     * The defaults let JSON omit fields. Json.Default does not encode values equal to their
     * defaults, so those fields are left out of the route and restored from the defaults when
     * decoding.
     */
    @Serializable
    data class RoomProfileArgs(
        val diffuserId: String = String.EMPTY,
        val diffuserType: String = String.EMPTY,
        val diffuserName: String = String.EMPTY,
        val hwVersion: String = String.EMPTY,
        val sizeSelectedId: Long? = null,
        val heightSelectedId: Long? = null,
        val roomName: String = String.EMPTY,
        val fragranceCode: String = String.EMPTY,
    ) : RouteArgs, Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(diffuserId)
            parcel.writeString(diffuserType)
            parcel.writeString(diffuserName)
            parcel.writeString(hwVersion)
            // A Long? cannot be written directly. For example, 5 is written as int 1 then long 5,
            // while null writes only int 0. The reader must therefore check the flag before
            // reading a long.
            if (sizeSelectedId == null) {
                parcel.writeInt(0) // 0 represents null
            } else {
                parcel.writeInt(1) // 1 represents not null
                parcel.writeLong(sizeSelectedId)
            }
            if (heightSelectedId == null) {
                parcel.writeInt(0) // 0 represents null
            } else {
                parcel.writeInt(1) // 1 represents not null
                parcel.writeLong(heightSelectedId)
            }
            parcel.writeString(roomName)
            parcel.writeString(fragranceCode)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RoomProfileArgs> = RoomProfileArgsCreator()
            /**
             * Passing false disallows null values for this argument type.
             */
            val NavigationType: NavType<RoomProfileArgs> = object : NavType<RoomProfileArgs>(false) {
                override fun get(bundle: Bundle, key: String): RoomProfileArgs? {
                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getParcelable(key, RoomProfileArgs::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        (bundle.getParcelable<Parcelable>(key) as? RoomProfileArgs)
                    }
                }

                // Reverses buildRoute by URL-decoding and then parsing JSON. A malformed segment
                // throws during decoding.
                override fun parseValue(value: String): RoomProfileArgs {
                    return JsonFormat.Default.decodeFromString<RoomProfileArgs>(Uri.decode(value))
                }

                override fun put(bundle: Bundle, key: String, value: RoomProfileArgs) {
                    bundle.putParcelable(key, value)
                }
            }
        }

        class RoomProfileArgsCreator : Parcelable.Creator<RoomProfileArgs> {
            override fun createFromParcel(parcel: Parcel): RoomProfileArgs {
                // Reads the fields in exactly the order writeToParcel wrote them. The two flag
                // checks are written differently, but both treat 0 as null.
                return RoomProfileArgs(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            /**
             * Called by the framework when unparcelling arrays of this type; the slots start as
             * null.
             */
            override fun newArray(size: Int): Array<RoomProfileArgs?> {
                return arrayOfNulls(size)
            }
        }
    }
}
