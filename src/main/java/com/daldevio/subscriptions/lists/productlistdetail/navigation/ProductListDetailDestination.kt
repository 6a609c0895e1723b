/*
 * Builds and reads the navigation route for the product list detail screen, whose one argument is
 * a data class and not a simple type. Callers go through getDestination, which encodes the
 * arguments as URI-escaped JSON into the last path segment. When the route is matched,
 * NavigationType turns that segment back into the data class and stores it in the Bundle as a
 * Parcelable. The screen then reads it back with parseArgs.
 */
package com.daldevio.subscriptions.lists.productlistdetail.navigation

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
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.subscriptions.lists.ProductListInfoDto
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json as JsonFormat

/**
 * Object for navigating to Product List Detail Page.
 */
object ProductListDetailDestination : Destination<RouteArgs>() {
    /**
     * The placeholder name must equal KEY_ARGS in arguments, or the path segment is never bound to
     * the custom type.
     */
    override val route = "$BASE_ROUTE/{$KEY_ARGS}"

    override fun getDestination(args: RouteArgs?): String {
        // Any other RouteArgs type makes this cast throw ClassCastException. A null passes the
        // cast and then fails in encodeRoute.
        return encodeRoute(args as ProductListDetailDestinationArgs?)
    }

    @Parcelize
    @Serializable
    data class ProductListDetailDestinationArgs(
        val productListDetail: ProductListInfoDto,
        val firstOrder: Order?,
    ) : RouteArgs, Parcelable {
        /**
         * Passing false to NavType means null values are not allowed. parseValue handles the
         * string from the route, while get and put move the value through the Bundle.
         */
        companion object NavigationType : NavType<ProductListDetailDestinationArgs>(false) {
            override fun parseValue(value: String): ProductListDetailDestinationArgs {
                // Undoes the Uri.encode applied in encodeRoute before the JSON is decoded.
                val decodedValue = Uri.decode(value)
                return JsonFormat.decodeFromString(decodedValue)
            }

            override fun get(bundle: Bundle, key: String): ProductListDetailDestinationArgs? {
                // From API 33 the typed getParcelable is used. Older versions use the deprecated
                // call, and the safe cast gives null on a type mismatch.
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, ProductListDetailDestinationArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(key) as? ProductListDetailDestinationArgs
                }
            }

            override fun put(
                bundle: Bundle,
                key: String,
                value: ProductListDetailDestinationArgs,
            ) {
                bundle.putParcelable(key, value)
            }
        }
    }

    override val arguments: List<NamedNavArgument> get() {
        return listOf(
            navArgument(KEY_ARGS) { navArgumentConfig(this) },
        )
    }

    /**
     * Parse NavBackStackEntry to get arguments.
     */
    override fun parseArgs(backStackEntry: NavBackStackEntry): ProductListDetailDestinationArgs {
        // Throws NullPointerException if the entry has no arguments Bundle.
        with (backStackEntry.arguments!!) {
            val args = if (Build.VERSION.SDK_INT >= 33) {
                getParcelable(KEY_ARGS, ProductListDetailDestinationArgs::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>(KEY_ARGS) as? ProductListDetailDestinationArgs
            }
            // Throws if the key is absent or holds another type.
            return args!!
        }
    }

    private fun navArgumentConfig(builder: NavArgumentBuilder) {
        builder.apply {
            type = ProductListDetailDestinationArgs.NavigationType
            nullable = false
        }
    }

    /**
     * Complex type not supported by [NavArgumentBuilder] requires custom serializer.
     */
    fun encodeRoute(
        args: ProductListDetailDestinationArgs?
    ) : String {
        requireNotNull(args) { "This destination requires arguments" }
        // Produces "ProductListDetail/<escaped JSON>". This matches the route template because
        // both use BASE_ROUTE.
        val uri = Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(Uri.encode(JsonFormat.encodeToString(args)))
            .build()
        return uri.toString()
    }

    /**
     * Shared by route and encodeRoute, so a change here affects both.
     */
    private const val BASE_ROUTE = "ProductListDetail"
    private const val KEY_ARGS = "productListDetailArgs"
}
