/*
 * Defines a navigation destination whose one argument, SelectRoomV4Args (a diffuser id plus a
 * RoomName), sits under a single key. buildRoute turns the args into a path through encodeArgs,
 * and ArgsNavType reads them back, either from a route string by URI-decoding and parsing JSON
 * with Gson, or from a Bundle as a Parcelable. extractArgs reads them from a back-stack entry's
 * Bundle, and arguments() registers ArgsNavType for the key.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

object SelectRoomV4Destination : TypedDestination() {

    private const val BASE_ROUTE = "SelectRoomV4"
    private const val KEY_SELECT_ROOM_ARGS = "SelectRoomV4Args"

    data class SelectRoomV4Args(
        val diffuserId: String,
        val roomNameData: RoomName
    ) :
        DestinationArgs,
        Parcelable {

        companion object {
            @Suppress("unused")
                @JvmField
            val CREATOR = ArgsCreator()
            @Suppress("unused")
                @JvmField
            val NavigationType = ArgsNavType()
        }

        override fun describeContents() = 0

        /**
         * Write order must match ArgsCreator: diffuserId first, then roomNameData.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(diffuserId)
            dest.writeParcelable(roomNameData, flags)
        }

        class ArgsNavType : NavTypeBase<SelectRoomV4Args>(false) {
            override fun put(bundle: Bundle, key: String, value: SelectRoomV4Args) {
                putArgs(bundle, key, value)
            }

            override fun get(bundle: Bundle, key: String): SelectRoomV4Args? {
                // From API 33 the typed getParcelable is used; older versions read an untyped
                // value and downcast it, which gives null for any other type.
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, SelectRoomV4Args::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    val parcelable = bundle.getParcelable<Parcelable>(key)
                    parcelable as? SelectRoomV4Args
                }
            }

            /**
             * Route segments arrive URI-encoded, so the value is decoded before Gson maps the JSON
             * onto the class.
             */
            override fun parseValue(value: String): SelectRoomV4Args {
                @Suppress("UnnecessaryParentheses")
                return (Gson().fromJson(
                    Uri.decode(value),
                    SelectRoomV4Args::class.java
                ))
            }

            fun putArgs(bundle: Bundle, key: String, value: SelectRoomV4Args) {
                bundle.putParcelable(key, value)
            }
        }

        class ArgsCreator : Parcelable.Creator<SelectRoomV4Args> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): SelectRoomV4Args {
                // The casts throw on a null string or a non-RoomName value rather than building
                // args with null fields.
                return SelectRoomV4Args(
                    parcel.readString() as String,
                        parcel.readParcelable<RoomName>(SelectRoomV4Args::class.java.classLoader)
                                as RoomName
                )
            }

            override fun newArray(size: Int): Array<SelectRoomV4Args?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Expands to "SelectRoomV4/{SelectRoomV4Args}"; the placeholder must equal the key used by
     * arguments() and extractArgs.
     */
    override val routeTemplate: String = "$BASE_ROUTE/{$KEY_SELECT_ROOM_ARGS}"

    override fun routeFor(args: DestinationArgs?): String? {
        return buildRoute(args as SelectRoomV4Args?)
    }

    fun buildRoute(args: SelectRoomV4Args?): String {
        return when {
            // Null args throw instead of returning null, so routeFor never yields null despite its
            // nullable type.
            args != null -> Uri.Builder().path(BASE_ROUTE).appendPath(encodeArgs(args)).build().toString()
            else -> throw IllegalArgumentException("This destination requires arguments")
        }
    }

    fun extractArgs(backStackEntry: NavBackStackEntry): SelectRoomV4Args {
        // Throws if the entry has no arguments or the key holds no SelectRoomV4Args.
        val bundle = backStackEntry.arguments!!
        val parcelable = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(KEY_SELECT_ROOM_ARGS, SelectRoomV4Args::class.java)
        } else {
            @Suppress("DEPRECATION")
            val stored = bundle.getParcelable<Parcelable>(KEY_SELECT_ROOM_ARGS)
            stored as? SelectRoomV4Args
        }
        return parcelable!!
    }

    override fun arguments() = listOf(
        navArgument(KEY_SELECT_ROOM_ARGS) { type = SelectRoomV4Args.NavigationType }
    )
}
