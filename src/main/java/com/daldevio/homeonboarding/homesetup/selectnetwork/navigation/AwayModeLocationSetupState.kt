/*
 * Carries a diffuser's BLE address, id, and firmware and hardware versions between screens as one
 * route argument. buildRoute places the encoded args after "SelectNetworkGraph/". The custom
 * NavType parses the URI-encoded JSON value back into a LocationRangeState. parseArgs then reads
 * that object from the entry's bundle, where put stores it as a Parcelable.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.navigation

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import com.google.gson.Gson
import kotlinx.parcelize.Parcelize

/**
 * Route of the network-selection graph. The diffuser being set up (BLE address, id, firmware and hardware version) travels
 * as one encoded route argument, as WifiConfigurationDestination's arguments do.
 */
object AwayModeLocationSetupState : Destination<AwayModeLocationSetupState.LocationRangeState>() {
    private const val BASE_ROUTE: String = "SelectNetworkGraph"
    private const val KEY_LOCATION_RANGE_STATE: String = "locationRangeState"

    override val route = "$BASE_ROUTE/{$KEY_LOCATION_RANGE_STATE}"
    /**
     * arguments is a getter, so each read builds a new argument list using the custom NavType.
     */
    override val arguments get() = listOf(navArgument(KEY_LOCATION_RANGE_STATE) { type = LocationRangeState.NavigationType })

    /** Throws if the entry holds no arguments of this graph. */
    override fun parseArgs(backStackEntry: NavBackStackEntry): LocationRangeState =
        LocationRangeState.NavigationType[backStackEntry.arguments!!, KEY_LOCATION_RANGE_STATE]!!

    /**
     * A null args throws IllegalArgumentException with the given message.
     */
    override fun getDestination(args: LocationRangeState?): String =
        buildRoute(requireNotNull(args) { "This destination requires arguments" })

    fun buildRoute(args: LocationRangeState): String =
        Uri.Builder().path(BASE_ROUTE).appendPath(encodeArgs(args)).build().toString()

    @Parcelize
    data class LocationRangeState(
        val deviceBleMacAddress: String,
        val deviceId: String,
        val fwVersion: DiffuserVersion,
        val hwVersion: DiffuserVersion,
    ) : RouteArgs, Parcelable {
        companion object {
            /**
             * isNullableAllowed is false, so this argument cannot be null.
             */
            val NavigationType: NavType<LocationRangeState> = object : NavType<LocationRangeState>(isNullableAllowed = false) {
                override fun put(bundle: Bundle, key: String, value: LocationRangeState) = bundle.putParcelable(key, value)

                // Route values arrive as URI-encoded JSON.
                override fun parseValue(value: String): LocationRangeState =
                    Gson().fromJson(Uri.decode(value), LocationRangeState::class.java)

                // TIRAMISU (API 33) added the typed getParcelable, and older versions fall back to
                // the untyped call below.
                override fun get(bundle: Bundle, key: String): LocationRangeState? =
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        bundle.getParcelable(key, LocationRangeState::class.java)
                    } else {
                        // The safe cast gives null when the bundle holds a different Parcelable
                        // under the key, and parseArgs' !! then throws.
                        @Suppress("DEPRECATION") (bundle.getParcelable<Parcelable>(key) as? LocationRangeState)
                    }
            }
        }
    }
}
