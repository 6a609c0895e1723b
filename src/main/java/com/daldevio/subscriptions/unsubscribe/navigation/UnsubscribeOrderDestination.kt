/*
 * Defines a navigation destination whose only route argument is one whole
 * UnsubscribeOrderDestinationArgs object. getDestination serialises the args to JSON and
 * URI-encodes them into a single path segment after the base route. When the route is matched, the
 * NavigationType companion decodes that segment with parseValue and stores the object in the back
 * stack entry's bundle as a Parcelable. parseArgs then reads it back from there, so writeToParcel
 * and CREATOR must write and read fields in the same order.
 */
package com.daldevio.subscriptions.unsubscribe.navigation

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.base.utility.LocalDateTimeSerializer
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import java.time.LocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object UnsubscribeOrderDestination : Destination<UnsubscribeOrderDestination.UnsubscribeOrderDestinationArgs>() {
    private const val BASE_ROUTE = "UnsubscribeOrder"
    private const val KEY_UNSUBSCRIBE_ORDER_ARGS = "unsubscribeOrderArgs"

    override
    /**
     * The pattern expands to "UnsubscribeOrder/{unsubscribeOrderArgs}", and the brace placeholder
     * captures the encoded JSON segment that getDestination appends.
     */
    val route = "$BASE_ROUTE/{$KEY_UNSUBSCRIBE_ORDER_ARGS}"

    private fun configureOrderArgument(builder: NavArgumentBuilder) = builder.run {
        type = UnsubscribeOrderDestinationArgs.NavigationType
        nullable = false
    }

    override
    /**
     * Passing null args falls through to the elvis and throws. Uri.encode escapes characters in
     * the JSON, such as slashes, so the whole object stays one segment, and parseValue runs
     * Uri.decode before decoding the JSON.
     */
    fun getDestination(args: UnsubscribeOrderDestinationArgs?): String = args?.run {
        val routeUri = Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(Uri.encode(Json.encodeToString(args)))
            .build()

        routeUri.toString()
    } ?: throw IllegalArgumentException("This destination requires arguments")

    override
    fun parseArgs(backStackEntry: NavBackStackEntry): UnsubscribeOrderDestinationArgs {
        // Both non-null assertions here throw a NullPointerException if the entry has no arguments
        // or the key holds no args object.
        val bundle = backStackEntry.arguments!!
        val requiredDepartureAddress: UnsubscribeOrderDestinationArgs? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(KEY_UNSUBSCRIBE_ORDER_ARGS, UnsubscribeOrderDestinationArgs::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable(KEY_UNSUBSCRIBE_ORDER_ARGS) as? UnsubscribeOrderDestinationArgs
            }

        return requiredDepartureAddress!!
    }

    override
    val arguments
        get() = listOf(
            navArgument(KEY_UNSUBSCRIBE_ORDER_ARGS, UnsubscribeOrderDestination::configureOrderArgument)
        )

    @Serializable
    data class UnsubscribeOrderDestinationArgs(
        val orderId: String,
        val addressId: String,
        @Serializable(with = LocalDateTimeSerializer::class)
        val currentShippingDate: LocalDateTime,
        val orderFrequency: WeeklyOrderFrequency?,
        val unsubscribeAction: UnsubscribeOrderAction,
    ) : RouteArgs, Parcelable {
        // Zero means the parcel carries no file descriptors.
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(orderId)
            dest.writeString(addressId)
            dest.writeSerializable(currentShippingDate)

            // The nullable enum is written as a flag: 0 for null, or 1 followed by the constant's
            // name. CREATOR reads the flag first, and WeeklyOrderFrequency.valueOf throws if the
            // name matches no constant.
            if (orderFrequency == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeString(orderFrequency.name)
            }

            dest.writeParcelable(unsubscribeAction, flags)
        }

        // The companion doubles as the NavType used for the route argument.
        companion object NavigationType : NavType<UnsubscribeOrderDestinationArgs>(false) {
            /**
             * Passing false to the NavType constructor means this type rejects null values.
             */
            override fun put(bundle: Bundle, key: String, value: UnsubscribeOrderDestinationArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): UnsubscribeOrderDestinationArgs? {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(key, UnsubscribeOrderDestinationArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable(key) as? UnsubscribeOrderDestinationArgs
                }
            }

            /**
             * Reverses getDestination. A malformed string makes Json.decodeFromString throw a
             * SerializationException.
             */
            override fun parseValue(value: String): UnsubscribeOrderDestinationArgs {
                return Json.decodeFromString(serializer(), Uri.decode(value))
            }

            @JvmField
            val CREATOR: Parcelable.Creator<UnsubscribeOrderDestinationArgs> =
                object : Parcelable.Creator<UnsubscribeOrderDestinationArgs> {
                    override fun createFromParcel(parcel: Parcel): UnsubscribeOrderDestinationArgs = with(parcel) {
                        val orderId = readString()!!
                        val addressId = readString()!!
                        // This works because LocalDateTime implements java.io.Serializable,
                        // matching writeSerializable in writeToParcel.
                        val currentShippingDate = readSerializable() as LocalDateTime
                        val orderFrequency = if (readInt() == 0) {
                            null
                        } else {
                            WeeklyOrderFrequency.valueOf(readString()!!)
                        }

                        // The args class's class loader is passed so the action's Parcelable class
                        // can be resolved, and the assertion fails if null was written.
                        val unsubscribeAction =
                            readParcelable<UnsubscribeOrderAction>(UnsubscribeOrderDestinationArgs::class.java.classLoader)!!

                        return UnsubscribeOrderDestinationArgs(
                            orderId,
                            addressId,
                            currentShippingDate,
                            orderFrequency,
                            unsubscribeAction,
                        )
                    }

                    // Creates an array of nulls for the parcel machinery to fill.
                    override fun newArray(size: Int): Array<UnsubscribeOrderDestinationArgs?> = arrayOfNulls(size)
                }
        }
    }
}
