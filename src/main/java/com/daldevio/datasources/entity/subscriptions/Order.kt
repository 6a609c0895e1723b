/*
 * Holds one subscription order's address, purchase and pricing data, which can be passed as a
 * Parcelable and serialized, with custom serializers for its date and amount fields. The companion
 * supplies the delivery estimate used for estimatedShipNowDate and a comparator for sorting orders
 * by scheduled time.
 */
package com.daldevio.datasources.entity.subscriptions

import android.os.Parcelable
import com.daldevio.base.utility.BigDecimalSerializer
import com.daldevio.base.utility.LocalDateTimeSerializer
import java.math.BigDecimal
import java.time.LocalDateTime
import java.util.Comparator
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Order(
    val id: String,
    val status: OrderStatus,
    val addressId: String,
    val shippingAddress: ShippingAddress,
    val email: String,
    @Serializable(with = LocalDateTimeSerializer::class)
    val scheduledAt: LocalDateTime?,
    val purchases: List<Purchase>,
    val currencyCode: String,
    @Serializable(with = BigDecimalSerializer::class)
    val totalPrice: BigDecimal,
    val discountCodes: List<OrderDiscountCode>,
) : Parcelable {

    // Derived values: serialized as optional fields, but not part of equals, copy or the parcel.
    val totalQuantity: Int = 1 + purchases.size

    /**
     * Null when scheduledAt is null; otherwise it is scheduledAt plus five days, e.g. day 10 at
     * 09:00 gives day 15 at 09:00.
     */
    @Serializable(with = LocalDateTimeSerializer::class)
    val estimatedShipNowDate: LocalDateTime? = scheduledAt?.let { calculateDeliveryDate(it) }

    companion object {

        const val ORDER_DELIVERY_IN_DAYS_ESTIMATED = 5L

        /**
         * A missing scheduledAt counts as LocalDateTime.MIN, so unscheduled orders sort ahead of
         * scheduled ones and compare equal to each other.
         */
        val soonerFirstComparator: Comparator<Order> = Comparator { o1, o2 ->
            o1.scheduledAt?.compareTo(o2.scheduledAt ?: LocalDateTime.MIN)
                ?: (LocalDateTime.MIN.compareTo(o2.scheduledAt ?: LocalDateTime.MIN))
        }

        /**
         * Keeps the time of day and moves only the date forward.
         */
        fun calculateDeliveryDate(shippingDate: LocalDateTime): LocalDateTime {
            return shippingDate.plusDays(ORDER_DELIVERY_IN_DAYS_ESTIMATED)
        }
    }
}
