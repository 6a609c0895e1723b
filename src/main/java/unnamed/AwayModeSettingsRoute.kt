/*
 * Defines a navigation destination whose optional argument, a diffuser location plus an away-mode
 * flag, travels as a JSON query parameter in the route string and as a parcelable in the
 * back-stack bundle. buildRoute encodes the argument through the shared instance's encodeArgs, the
 * nav type's parseArgument URI-decodes and rebuilds it with Gson, and getArgument or parseArgs
 * read it back from the bundle. The query key, the name registered in navArguments and the
 * placeholder in the route pattern must all stay "settingsArgs" for these paths to meet.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class AwayModeSettingsRoute : TypedDestination<AwayModeSettingsRoute.AwayModeSettingsArgs>() {
    override fun navArguments(): List<NavArgumentFactory<AwayModeSettingsArgs>> {
        // The settings argument is optional and carried as a parcelable nav type.
        val configureSettingsArgument: (NavArgumentBuilder) -> Unit = { builder ->
            builder.setType(AwayModeSettingsArgs.NavigationType)
            builder.setNullable(true)
        }
        return ListFactory.listOf(NavArgumentFactory.navArgument<AwayModeSettingsArgs>("settingsArgs") { configureSettingsArgument(it) })
    }

    override fun createRoute(args: AwayModeSettingsArgs): String = buildRoute(args)

    override fun routePattern(): String = route

    fun buildRoute(args: AwayModeSettingsArgs?): String {
        // With args this yields "AwayModeSettings/Main?settingsArgs=<encoded JSON>", and without
        // args just "AwayModeSettings/Main"; appendQueryParameter percent-encodes the JSON value.
        val buildUpon = Uri.Builder().path("AwayModeSettings").appendPath("Main")
        val encoded = if (args != null) {
            val companion = instance
            val json = companion.encodeArgs(args)
            buildUpon.appendQueryParameter("settingsArgs", json)
        } else {
            buildUpon
        }
        return encoded.build().toString()
    }

    fun parseArgs(backStackEntry: NavBackStackEntry): AwayModeSettingsArgs? {
        // Throws if the back-stack entry carries no argument bundle; a missing key alone yields
        // null.
        val bundle = backStackEntry.arguments()!!
        // The typed getParcelable overload exists only from API 33 on.
        return if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("settingsArgs", AwayModeSettingsArgs::class.java)
        } else {
            val obj = bundle.getParcelable<Parcelable>("settingsArgs")
            // The untyped lookup is checked by type, so a stored parcelable of any other class
            // also yields null.
            if (obj !is AwayModeSettingsArgs) null else obj
        }
    }

    data class AwayModeSettingsArgs(val diffuserLocation: DiffuserLocation?, val isAwayModeActive: Boolean = false) : DestinationArgs, Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Fields are written location first, then the flag as 1 or 0; createFromParcel must read
         * them in this same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(diffuserLocation, flags)
            dest.writeInt(if (isAwayModeActive) 1 else 0)
        }

        class AwayModeSettingsArgsNavType : NavTypeBase<AwayModeSettingsArgs>(true) {
            override fun putArgument(bundle: Bundle, key: String, value: AwayModeSettingsArgs) {
                bundle.putParcelable(key, value)
                return Unit
            }

            override fun getArgument(bundle: Bundle, key: String): AwayModeSettingsArgs? {
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, AwayModeSettingsArgs::class.java)
                } else {
                    val obj = bundle.getParcelable<Parcelable>(key)
                    if (obj !is AwayModeSettingsArgs) null else obj
                }
            }

            /**
             * The value comes URI-encoded from the route string, so it is decoded before Gson maps
             * the JSON back onto the data class fields.
             */
            override fun parseArgument(value: String): AwayModeSettingsArgs {
                val companion = instance
                val decoded = Uri.decode(value)
                return Gson().fromJson(decoded, AwayModeSettingsArgs::class.java)
            }
        }

        companion object {
            val NavigationType = AwayModeSettingsArgsNavType()

            @JvmField
            val CREATOR: Parcelable.Creator<AwayModeSettingsArgs> =
                object : Parcelable.Creator<AwayModeSettingsArgs> {
                    override fun createFromParcel(parcel: Parcel): AwayModeSettingsArgs {
                        return AwayModeSettingsArgs(
                            parcel.readParcelable(AwayModeSettingsArgs::class.java.classLoader),
                            parcel.readInt() != 0
                        )
                    }

                    override fun newArray(size: Int): Array<AwayModeSettingsArgs?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    companion object {
        private const val KEY_SETTINGS_ARGS = "settingsArgs"
        private const val SUB_ROUTE = "Main"
        val instance = AwayModeSettingsRoute()
        /**
         * The braces mark the placeholder the navigation library fills from the settingsArgs query
         * parameter.
         */
        private val route = "AwayModeSettings/$SUB_ROUTE?settingsArgs={settingsArgs}"
    }
}
