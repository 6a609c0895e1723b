/*
 * Builds and reads back the navigation argument that hands one order's basic info and one eligible
 * offer to a screen. getDestination turns the args into URI-encoded JSON and places it as the last
 * path segment. NavigationType.parseValue decodes that segment, and put keeps the result in the
 * entry's Bundle as a Parcelable. parseArgs and get later read it from the Bundle under the same
 * key.
 */
package com.daldevio.subscriptions.unsubscribe.navigation

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json as JsonFormat

data object UnsubscribeAllApplyOffer :
    Destination<UnsubscribeAllApplyOffer.UnsubscribeAllApplyOfferArgs>() {
    private val KEY_UNSUBSCRIBE_ALL_APPLY_OFFER_ARGS = "unsubscribeAllApplyOfferArgs"
    private val SUB_ROUTE = "UnsubscribeAllApplyOffer"

    /**
     * Matches the strings built by getDestination. The placeholder name must equal the key that
     * put stores under and parseArgs reads.
     */
    override val route: String = "UnsubscribeOrderInternal" + "/" + SUB_ROUTE + "/{" +
            KEY_UNSUBSCRIBE_ALL_APPLY_OFFER_ARGS + "}"

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument(KEY_UNSUBSCRIBE_ALL_APPLY_OFFER_ARGS) {
            defineNavArgument(this)
        }
    )

    private fun defineNavArgument(builder: NavArgumentBuilder) = with(builder) {
        type = UnsubscribeAllApplyOfferArgs.NavigationType
        nullable = false
    }

    // The arguments travel in the route as URI-encoded JSON.
    override fun getDestination(args: UnsubscribeAllApplyOfferArgs?): String = if (args == null) {
        // Null args have nothing to encode, so this fails at once instead of building a route
        // whose last segment cannot be parsed.
        throw IllegalArgumentException("This destination requires arguments")
    } else {
        // Uri.encode turns "{" into %7B and a "/" inside a value into %2F, so the whole JSON stays
        // one path segment. parseValue undoes this with Uri.decode.
        Uri.Builder().path("UnsubscribeOrderInternal").appendPath(SUB_ROUTE)
            .appendPath(
                Uri.encode(JsonFormat.Default.encodeToString(UnsubscribeAllApplyOfferArgs.serializer(), args))
            )
            .build().toString()
    }

    override fun parseArgs(backStackEntry: NavBackStackEntry): UnsubscribeAllApplyOfferArgs? {
        // Throws if the entry has no arguments Bundle. A missing key or a value of another type
        // returns null instead.
        val bundle = backStackEntry.arguments!!
        // The typed getParcelable overload exists only from API 33. Older versions read the value
        // untyped and apply a safe cast, so a type mismatch becomes null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(
                KEY_UNSUBSCRIBE_ALL_APPLY_OFFER_ARGS,
                UnsubscribeAllApplyOfferArgs::class.java
            )
        } else {
            bundle.getParcelable<Parcelable>(
                KEY_UNSUBSCRIBE_ALL_APPLY_OFFER_ARGS
            ) as? UnsubscribeAllApplyOfferArgs
        }
    }

    /**
     * Serializable serves the JSON in the route and Parcelize serves the Bundle copy, so
     * BasicOrderInfo and EligibleOffer must support both.
     */
    @Serializable
    @Parcelize
    data class UnsubscribeAllApplyOfferArgs(
        val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
        val eligibleOffer: EligibleOffer
    ) : RouteArgs, Parcelable {
        companion object NavigationType : NavType<UnsubscribeAllApplyOfferArgs>(false) {
            override fun parseValue(value: String): UnsubscribeAllApplyOfferArgs =
                JsonFormat.Default.decodeFromString(
                    serializer(),
                    Uri.decode(value)
                )

            override fun put(bundle: Bundle, key: String, value: UnsubscribeAllApplyOfferArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): UnsubscribeAllApplyOfferArgs? {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(
                        key,
                        UnsubscribeAllApplyOfferArgs::class.java
                    )
                } else {
                    bundle.getParcelable<Parcelable>(key) as? UnsubscribeAllApplyOfferArgs
                }
            }
        }
    }
}
