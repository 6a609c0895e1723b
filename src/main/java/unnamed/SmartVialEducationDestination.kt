/*
 * Defines the navigation destination that carries a device id to the smart vial education screen.
 * createRoute turns the argument object into a route of the form SmartVialEducation/<segment>. The
 * declared NavType turns that segment back into an argument by URI-decoding it and parsing it as
 * JSON, then stores it in the back-stack bundle as a Parcelable, which parseArgs later reads back
 * from the NavBackStackEntry.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.daldevio.base.utility.EMPTY

object SmartVialEducationDestination: TypedDestination<SmartVialEducationDestinationArgs>() {
    private const val BASE_ROUTE = "SmartVialEducation"
    const val KEY_SMART_VIAL_EDUCATION_ARGS = "smartVialEducationArgs"
    override val route = "$BASE_ROUTE/{$KEY_SMART_VIAL_EDUCATION_ARGS}"

    /**
     * Built anew on each access; the single argument uses the custom NavType, so the navigation
     * library parses and stores it through SmartVialEducationArgsNavType.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_SMART_VIAL_EDUCATION_ARGS,
                builder = { type = SmartVialEducationDestinationArgs.NavigationType }
            )
        )
    data class SmartVialEducationDestinationArgs(val deviceId: String): DestinationArgs, Parcelable {
        class SmartVialEducationArgsCreator: Parcelable.Creator<SmartVialEducationDestinationArgs> {
            override fun createFromParcel(parcel: Parcel): SmartVialEducationDestinationArgs {
                // Reads exactly the one string that writeToParcel writes, so the two must change
                // together; a null string here throws because of the non-null assertion.
                return SmartVialEducationDestinationArgs(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<SmartVialEducationDestinationArgs?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(deviceId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object{
            val NavigationType = SmartVialEducationArgsNavType()
            @Suppress("unused")
            @JvmField
            val CREATOR = SmartVialEducationArgsCreator()
        }
        class SmartVialEducationArgsNavType: NavTypeBase<SmartVialEducationDestinationArgs>(isNullableAllowed = false){
            override fun get(bundle: Bundle, key: String): SmartVialEducationDestinationArgs? {
                // On API 33 and later the typed lookup is used; older versions use the untyped
                // call plus a safe cast, so a stored value of another type yields null.
                return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    bundle.getParcelable(key,SmartVialEducationDestinationArgs::class.java)
                }else{
                    @Suppress("DEPRECATION")
                    bundle.getParcelable(key) as? SmartVialEducationDestinationArgs
                }
            }

            /**
             * Expects the route segment to be URI-encoded JSON whose fields match this data class.
             */
            override fun parseValue(value: String): SmartVialEducationDestinationArgs {
                return Gson().fromJson(Uri.decode(value),SmartVialEducationDestinationArgs::class.java)
            }

            override fun put(bundle: Bundle, key: String, value: SmartVialEducationDestinationArgs) {
                bundle.putParcelable(key, value)
            }
        }
    }
    override fun createRoute(arguments: SmartVialEducationDestinationArgs?) = buildRoute(args = arguments)
    /**
     * Falls back to an args object whose deviceId is String.EMPTY when the entry has no arguments
     * or the stored value is missing or of another type, so callers never receive null.
     */
    fun parseArgs(backStackEntry: NavBackStackEntry): SmartVialEducationDestinationArgs {
        return backStackEntry.arguments
            ?.run {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    getParcelable(KEY_SMART_VIAL_EDUCATION_ARGS, SmartVialEducationDestinationArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getParcelable(KEY_SMART_VIAL_EDUCATION_ARGS) as? SmartVialEducationDestinationArgs

                }
            }
            ?: SmartVialEducationDestinationArgs(deviceId = String.EMPTY)
    }

    private fun buildRoute(args: SmartVialEducationDestinationArgs?): String {
        // A null argument throws IllegalArgumentException, so createRoute cannot build a route
        // without arguments.
        require(value = args != null) { "This destination requires arguments" }
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(encode(o = args))
            .build()
            .toString()
    }

}
