/*
 * Builds and reads back the navigation route for a web screen whose arguments travel as a single
 * path segment. getDestination turns WebScreenArgs into URI-encoded JSON under the "WebScreen"
 * path. The nav graph's NavigationType parses that segment back and stores the result in the
 * bundle as a Parcelable, which parseArgs later reads from the back stack entry. writeToParcel and
 * CREATOR must handle the five fields in the same order.
 */
package com.daldevio.baseui.screens

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import com.daldevio.designsystem.components.IndicatorType
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object WebScreenDestination :
    Destination<WebScreenDestination.WebScreenArgs>() {

    private const val BASE_ROUTE = "WebScreen"

    private const val KEY_WEB_SCREEN_ARGS = "WebScreenArgs"

    @Serializable
    data class WebScreenArgs(
        val url: String,
        val title: String?,
        val indicatorType: IndicatorType,
        val userAgent: String? = null,
        val screenName: String? = null
    ) : RouteArgs, Parcelable {

        // Nav type: URI-encoded JSON in routes, Parcelable in bundles.
        companion object NavigationType : NavType<WebScreenArgs>(false) {

            /**
             * Reads what put stored under the key. API 33 and later use the typed lookup, while
             * older versions cast and yield null if the stored value is not a WebScreenArgs.
             */
            override fun get(bundle: Bundle, key: String): WebScreenArgs? {
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, WebScreenArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(key) as? WebScreenArgs
                }
            }

            /**
             * Undoes getDestination by first removing the URI escaping and then decoding the JSON;
             * malformed text makes the decoder throw.
             */
            override fun parseValue(value: String): WebScreenArgs {
                return Json.decodeFromString<WebScreenArgs>(Uri.decode(value))
            }

            override fun put(
                bundle: Bundle,
                key: String,
                value: WebScreenArgs
            ) = bundle.putParcelable(key, value)

            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<WebScreenArgs> {
                // Reads the fields in exactly the order writeToParcel writes them. A null url or
                // indicatorType name throws here, as does a name that matches no IndicatorType
                // constant.
                override fun createFromParcel(parcel: Parcel): WebScreenArgs {
                    return WebScreenArgs(
                        parcel.readString()!!,
                        parcel.readString(),
                        IndicatorType.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<WebScreenArgs?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
            dest.writeString(title)
            // Stores the enum by name, so createFromParcel can rebuild it with valueOf.
            dest.writeString(indicatorType.name)
            dest.writeString(userAgent)
            dest.writeString(screenName)
        }
    }

    /**
     * The placeholder must equal the argument key declared in arguments, or the navigation library
     * cannot bind the segment to NavigationType.
     */
    override val route = "$BASE_ROUTE/{$KEY_WEB_SCREEN_ARGS}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_WEB_SCREEN_ARGS) {
                type = WebScreenArgs.NavigationType
            }
        )

    /**
     * Uri.encode escapes characters such as / and quotes, so the whole JSON object stays in one
     * path segment that parseValue can decode.
     */
    override fun getDestination(args: WebScreenArgs?): String {
        requireNotNull(args) { "This destination requires arguments" }
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(
                Json.encodeToString<WebScreenArgs>(args)
                    .let { Uri.encode(it) }
            )
            .build()
            .toString()
    }

    /**
     * Expects the entry to carry arguments holding a WebScreenArgs under the key; otherwise one of
     * the !! operators throws.
     */
    override fun parseArgs(backStackEntry: NavBackStackEntry): WebScreenArgs {
        val args = backStackEntry.arguments!!
        return if (Build.VERSION.SDK_INT >= 33) {
            args.getParcelable(
                KEY_WEB_SCREEN_ARGS,
                WebScreenArgs::class.java,
            )
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>(KEY_WEB_SCREEN_ARGS) as? WebScreenArgs
        }!!
    }
}
