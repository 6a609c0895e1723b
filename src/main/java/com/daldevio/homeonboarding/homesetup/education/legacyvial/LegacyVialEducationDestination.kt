/*
 * Defines a navigation destination whose route carries one argument object holding a device id.
 * getDestination builds the path "LegacyVialEducation/<encoded args>". The custom NavType parses
 * that segment back from URL-encoded JSON with Gson and stores it in the back-stack Bundle as a
 * Parcelable. extractArgs later reads it back from a NavBackStackEntry.
 */
package com.daldevio.homeonboarding.homesetup.education.legacyvial

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.gson.Gson
import kotlinx.parcelize.Parcelize
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object LegacyVialEducationDestination: Destination<LegacyVialEducationDestination.LegacyVialEducationDestinationArgs>() {
    private const val BASE_ROUTE = "LegacyVialEducation"
    private const val KEY_LEGACY_VIAL_EDUCATION_ARGS = "legacyVialEducationArgs"

    /**
     * The placeholder name must equal the navArgument key so that the path segment is bound to the
     * custom NavType.
     */
    override val route = "LegacyVialEducation/{${KEY_LEGACY_VIAL_EDUCATION_ARGS}}"

    override val arguments
        get() = listOf(
            navArgument(KEY_LEGACY_VIAL_EDUCATION_ARGS) {
                type = LegacyVialEducationDestinationArgs.NavigationType
            }
        )

    @Parcelize
    data class LegacyVialEducationDestinationArgs(
        val deviceId: String,
    ): RouteArgs, Parcelable {
        companion object NavigationType: NavType<LegacyVialEducationDestinationArgs>(
            isNullableAllowed = false,
        ) {
            /**
             * On API 33 and above, the typed getParcelable is used. Older versions fall back to
             * the untyped call plus a safe cast, which yields null if the stored value has another
             * type.
             */
            @Suppress("DEPRECATION")
            override fun get(bundle: Bundle, key: String):
                LegacyVialEducationDestinationArgs? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(
                        key,
                        LegacyVialEducationDestinationArgs::class.java
                    )
                } else {
                    bundle.getParcelable<Parcelable>(key) as? LegacyVialEducationDestinationArgs
                }

            /**
             * Uri.decode undoes percent-encoding (for example "%7B" becomes "{"), and Gson then
             * builds the args from JSON such as {"deviceId":"abc"}.
             */
            override fun parseValue(value: String): LegacyVialEducationDestinationArgs {
                return Gson().fromJson(
                    Uri.decode(value),
                    LegacyVialEducationDestinationArgs::class.java
                )
            }

            override fun put(bundle: Bundle, key: String, value: LegacyVialEducationDestinationArgs) {
                bundle.putParcelable(key, value)
            }
        }
    }

    /**
     * The route requires the argument segment, so null args are rejected instead of producing a
     * route that cannot match.
     */
    override fun getDestination(args: LegacyVialEducationDestinationArgs?): String {
        if(args == null)
            throw IllegalArgumentException("This destination requires arguments")

        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(encodeArgs(args))
            .build()
            .toString()
    }

    /**
     * Reads the same Bundle key that the NavType fills. The !! throws NullPointerException if the
     * entry has no arguments or no value of this type under the key.
     */
    @Suppress("DEPRECATION")
    fun extractArgs(backStackEntry: NavBackStackEntry): LegacyVialEducationDestinationArgs {
        return (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                backStackEntry.arguments!!.getParcelable(
                    KEY_LEGACY_VIAL_EDUCATION_ARGS,
                    LegacyVialEducationDestinationArgs::class.java
                )
            } else {
                backStackEntry.arguments!!.getParcelable<Parcelable>(
                    KEY_LEGACY_VIAL_EDUCATION_ARGS
                ) as? LegacyVialEducationDestinationArgs
            }
        )!!
    }
}
