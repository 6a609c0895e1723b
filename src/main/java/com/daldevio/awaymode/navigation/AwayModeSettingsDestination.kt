/*
 * Defines the navigation routes for the away-mode settings screens: a base route and two nested
 * destinations, location setup and main settings. Each destination turns its argument object into
 * a route string by encoding it as JSON and escaping it for a URI. Its companion NavType then does
 * three jobs: parseValue decodes that text back, put stores the result in the entry's Bundle as a
 * Parcelable, and get reads it back. parseArgs pulls the stored object out of a NavBackStackEntry,
 * so route placeholders, key names and both encodings must stay in step.
 */
package com.daldevio.awaymode.navigation

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupAction
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs
import com.daldevio.baseui.utility.RouteArgs
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.parcelize.parcelableCreator

/**
 * Root destination without arguments; both nested destinations build on its BASE_ROUTE prefix, so
 * changing it moves every route in this graph.
 */
internal object AwayModeSettingsDestination : Destination<EmptyArgs>() {
    private const val BASE_ROUTE = "AwayModeSettings"

    override val route: String = BASE_ROUTE

    object SubDestinations {
        internal object LocationSetup :
            Destination<LocationSetup.AwayModeLocationSetupArgs>() {

            private const val SUB_ROUTE = "LocationSetup"
            private const val KEY_LOCATION_SETUP_ARGS = "locationSetupArgs"

            /**
             * The argument is a required path segment, so this route matches only when a value is
             * present; the placeholder name must equal the key used in arguments and parseArgs.
             */
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE/{$KEY_LOCATION_SETUP_ARGS}"

            override fun getDestination(args: AwayModeLocationSetupArgs?): String {
                // Null args throw IllegalArgumentException with the message below, because the
                // path segment cannot be left empty.
                return requireNotNull(args) {
                    "This destination requires arguments"
                }.let {
                    // Yields a relative path such as AwayModeSettings/LocationSetup/<escaped
                    // JSON>; the JSON is escaped with Uri.encode first, and parseValue applies
                    // Uri.decode before decoding it.
                    Uri.Builder()
                        .path(BASE_ROUTE)
                        .appendPath(SUB_ROUTE)
                        .appendPath(Uri.encode(Json.encodeToString(it)))
                        .build()
                }.toString()
            }

            /**
             * Reads the object that NavigationType.put stored under the key; the !! calls throw
             * NullPointerException when the entry has no arguments or no value of this type.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): AwayModeLocationSetupArgs {
                val bundle = backStackEntry.arguments!!
                // The typed getParcelable overload exists only from API 33; older releases use the
                // untyped call with a safe cast, which gives null on a type mismatch.
                val args = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(KEY_LOCATION_SETUP_ARGS, AwayModeLocationSetupArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(KEY_LOCATION_SETUP_ARGS) as? AwayModeLocationSetupArgs
                }
                return args!!
            }

            override val arguments: List<NamedNavArgument>
                get() = listOf(
                    navArgument(KEY_LOCATION_SETUP_ARGS) {
                        // Binding the custom NavType makes the navigation library call parseValue
                        // on the path text and put to store the parsed object.
                        type = AwayModeLocationSetupArgs.NavigationType
                    },
                )

            /**
             * Serializable for the JSON in the route string and Parcelable for the Bundle; both
             * forms must carry the same single field.
             */
            @Serializable
            data class AwayModeLocationSetupArgs(
                val locationSetupAction: AwayModeLocationSetupAction,
            ) : RouteArgs, Parcelable {
                // Zero flags that the parcel holds no file descriptors.
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    // The parcel holds only the action's own written form, so CREATOR must read it
                    // back with the action's creator and nothing more.
                    locationSetupAction.writeToParcel(dest, flags)
                }

                // The companion is both the NavType and the holder of CREATOR; nulls are
                // disallowed because the route requires this argument.
                companion object NavigationType : NavType<AwayModeLocationSetupArgs>(isNullableAllowed = false) {

                    override fun get(bundle: Bundle, key: String): AwayModeLocationSetupArgs? {
                        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            bundle.getParcelable(key, AwayModeLocationSetupArgs::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            bundle.getParcelable<Parcelable>(key) as? AwayModeLocationSetupArgs
                        }
                    }

                    override fun parseValue(value: String): AwayModeLocationSetupArgs {
                        return Json.decodeFromString<AwayModeLocationSetupArgs>(Uri.decode(value))
                    }

                    override fun put(bundle: Bundle, key: String, value: AwayModeLocationSetupArgs) {
                        bundle.putParcelable(key, value)
                    }

                    @JvmField
                    val CREATOR: Parcelable.Creator<AwayModeLocationSetupArgs> =
                        object : Parcelable.Creator<AwayModeLocationSetupArgs> {
                            override fun createFromParcel(parcel: Parcel): AwayModeLocationSetupArgs {
                                return AwayModeLocationSetupArgs(
                                    locationSetupAction = parcelableCreator<AwayModeLocationSetupAction>()
                                        .createFromParcel(parcel),
                                )
                            }

                            override fun newArray(size: Int): Array<AwayModeLocationSetupArgs?> {
                                return arrayOfNulls(size)
                            }
                        }
                }
            }
        }
        internal object Settings : Destination<Settings.AwayModeSettingsArgs>() {
            private const val SUB_ROUTE = "Main"
            private const val KEY_SETTINGS_ARGS = "settingsArgs"

            override fun getDestination(args: AwayModeSettingsArgs?): String {
                return Uri.Builder()
                    .path(BASE_ROUTE) // setup the root route
                    .appendPath(SUB_ROUTE) // setup the sub route
                    .apply {
                        // With null args no query parameter is added, giving
                        // AwayModeSettings/Main; otherwise the escaped JSON becomes the
                        // settingsArgs value, which the optional query in route matches.
                        args?.let { nonNullParams ->
                            Uri.encode(
                                Json.encodeToString(nonNullParams)
                            ).let { encodedParams ->
                                appendQueryParameter(KEY_SETTINGS_ARGS, encodedParams)
                            }
                        }
                    }
                    .build()
                    .toString()
            }

            /**
             * Returns null when the optional query parameter was absent, since the argument is
             * declared nullable; a missing arguments Bundle still throws NullPointerException.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): AwayModeSettingsArgs? {
                val bundle = backStackEntry.arguments!!
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(KEY_SETTINGS_ARGS, AwayModeSettingsArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(KEY_SETTINGS_ARGS) as? AwayModeSettingsArgs
                }
            }

            override val arguments: List<NamedNavArgument>
                get() = listOf(
                    navArgument(KEY_SETTINGS_ARGS) {
                        type = AwayModeSettingsArgs.NavigationType
                        // Lets navigation to the bare Main route succeed without settings
                        // arguments.
                        nullable = true
                    },
                )

            /**
             * The query name and placeholder are written literally and must stay equal to
             * KEY_SETTINGS_ARGS, or the value never reaches the Bundle key that parseArgs reads.
             */
            override val route: String =
                "$BASE_ROUTE/$SUB_ROUTE?settingsArgs={settingsArgs}"

            // used for navigation type's serialization
            @Serializable
            data class AwayModeSettingsArgs internal constructor(
                val diffuserLocation: DiffuserLocation?,
                val isAwayModeActive: Boolean = false,
            ) : RouteArgs, Parcelable {

                override fun describeContents() = 0

                /**
                 * Writes the location, possibly null, and then the flag as 1 or 0;
                 * createFromParcel reads them in this same order, so both sides must change
                 * together.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeParcelable(diffuserLocation, flags)
                    dest.writeInt(if (isAwayModeActive) 1 else 0)
                }

                companion object NavigationType : NavType<AwayModeSettingsArgs>(
                    isNullableAllowed = true
                ) {
                    override fun get(
                        bundle: Bundle,
                        key: String
                    ): AwayModeSettingsArgs? {
                        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            bundle.getParcelable(key, AwayModeSettingsArgs::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            bundle.getParcelable<Parcelable>(key) as? AwayModeSettingsArgs
                        }
                    }

                    /**
                     * JSON decoding fills isAwayModeActive with its default false when the field
                     * is absent, so text holding only diffuserLocation still parses.
                     */
                    override fun parseValue(value: String): AwayModeSettingsArgs {
                        return Json.decodeFromString<AwayModeSettingsArgs>(Uri.decode(value))
                    }

                    override fun put(bundle: Bundle, key: String, value: AwayModeSettingsArgs) {
                        bundle.putParcelable(
                            key,
                            value
                        )
                    }

                    @JvmField
                    val CREATOR: Parcelable.Creator<AwayModeSettingsArgs> =
                        object : Parcelable.Creator<AwayModeSettingsArgs> {
                            // Any nonzero int reads back as true, so a written 1 restores true and
                            // 0 restores false; the class loader lets the nested location object
                            // be resolved.
                            override fun createFromParcel(parcel: Parcel): AwayModeSettingsArgs =
                                AwayModeSettingsArgs(
                                    diffuserLocation = parcel.readParcelable(
                                        AwayModeSettingsArgs::class.java.classLoader
                                    ),
                                    isAwayModeActive = parcel.readInt() != 0
                                )

                            // Part of the Parcelable.Creator contract; every entry of the new
                            // array starts as null.
                            override fun newArray(size: Int): Array<AwayModeSettingsArgs?> =
                                arrayOfNulls(size)
                        }
                }
            }
        }
    }
}
