/*
 * Purchase holds one subscription line item as raw strings and exposes parsed views of them (type,
 * prices, order interval, weekly frequency, display title) through computed getters. It can be
 * carried two ways: kotlinx serialization and Android Parcel. Parcel support is hand-written, so
 * writeToParcel and CREATOR.createFromParcel must write and read the fields in the same sequence.
 * Nested Property items are written as a count followed by each item's own fields. A companion
 * comparator orders purchases by their next charge date.
 */
package com.daldevio.datasources.entity.subscriptions

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.utility.LocalDateTimeSerializer
import java.math.BigDecimal
import java.time.LocalDateTime
import kotlinx.serialization.Serializable

@Serializable
data class Purchase(
    val id: String,
    val shopifyProductId: String,
    val shopifyVariantId: String,
    val sku: String?,
    private val typeString: String,
    val productType: String?,
    val title: String,
    val quantity: Int,
    private val priceString: String,
    private val orderIntervalFrequencyString: String?,
    private val orderIntervalUnitString: String?,
    private val properties: List<Property>,
    private val oneTimePriceString: String?,
    @Serializable(with = LocalDateTimeSerializer::class) val nextChargeScheduledAt: LocalDateTime?,
    val autoSwapEnabled: Boolean = false,
) : Parcelable {
    /**
     * Every field written here is read back positionally by createFromParcel, so adding or
     * reordering a field means changing both methods in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(shopifyProductId)
        dest.writeString(shopifyVariantId)
        dest.writeString(sku)
        dest.writeString(typeString)
        dest.writeString(productType)
        dest.writeString(title)
        dest.writeInt(quantity)
        dest.writeString(priceString)
        dest.writeString(orderIntervalFrequencyString)
        dest.writeString(orderIntervalUnitString)
        // Property records carry no length of their own, so this count tells the reader how many
        // records to read before the next field.
        dest.writeInt(properties.size)
        properties.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(oneTimePriceString)
        // LocalDateTime implements java.io.Serializable, so it can be written this way, and a null
        // date is read back as null.
        dest.writeSerializable(nextChargeScheduledAt)
        dest.writeInt(if (autoSwapEnabled) 1 else 0) // Convert Boolean to Int (1 for true, 0 for false)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Purchase> = object : Parcelable.Creator<Purchase> {
            override fun createFromParcel(parcel: Parcel): Purchase {
                // The non-null fields are asserted with !!, so a null string at any of these
                // positions throws instead of yielding a default.
                val id = parcel.readString()!!
                val shopifyProductId = parcel.readString()!!
                val shopifyVariantId = parcel.readString()!!
                val sku = parcel.readString()
                val typeString = parcel.readString()!!
                val productType = parcel.readString()
                val title = parcel.readString()!!
                val quantity = parcel.readInt()
                val priceString = parcel.readString()!!
                val orderIntervalFrequencyString = parcel.readString()
                val orderIntervalUnitString = parcel.readString()
                // The size written by writeToParcel sets both the list capacity and the number of
                // Property records consumed from the parcel.
                val propertiesSize = parcel.readInt()
                val properties = ArrayList<Property>(propertiesSize)
                for (i in 0 until propertiesSize) {
                    properties.add(Property.CREATOR.createFromParcel(parcel))
                }
                val oneTimePriceString = parcel.readString()
                val nextChargeScheduledAt = parcel.readSerializable() as LocalDateTime?
                val autoSwapEnabled = parcel.readInt() != 0 // Convert Int to Boolean (nonzero for true)
                return Purchase(
                    id = id,
                    shopifyProductId = shopifyProductId,
                    shopifyVariantId = shopifyVariantId,
                    sku = sku,
                    typeString = typeString,
                    productType = productType,
                    title = title,
                    quantity = quantity,
                    priceString = priceString,
                    orderIntervalFrequencyString = orderIntervalFrequencyString,
                    orderIntervalUnitString = orderIntervalUnitString,
                    properties = properties,
                    oneTimePriceString = oneTimePriceString,
                    nextChargeScheduledAt = nextChargeScheduledAt,
                    autoSwapEnabled = autoSwapEnabled,
                )
            }

            override fun newArray(size: Int): Array<Purchase?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A missing charge date is treated as LocalDateTime.MIN, so a purchase with no date sorts
         * before any dated one, and two undated purchases compare equal.
         */
        val soonerFirstComparator =
            Comparator { o1: Purchase, o2: Purchase ->
                (o1.nextChargeScheduledAt
                    ?: LocalDateTime.MIN).compareTo(o2.nextChargeScheduledAt ?: LocalDateTime.MIN)
            }
    }

    @Serializable
    data class Property(
        val name: String,
        val value: String,
    ) : Parcelable {
        /**
         * The name is written before the value, matching the read order in createFromParcel below.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(value)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Property> =
                object : Parcelable.Creator<Property> {
                    override fun createFromParcel(parcel: Parcel): Property {
                        val name = parcel.readString()!!
                        val value = parcel.readString()!!
                        return Property(name = name, value = value)
                    }

                    override fun newArray(size: Int): Array<Property?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * The raw type string is parsed on each access by PurchaseType.fromRawValue, and the result is
     * declared nullable.
     */
    val type: PurchaseType?
        get() = PurchaseType.fromRawValue(value = typeString)

    val price: BigDecimal
        get() {
            // A string that BigDecimal cannot parse yields zero rather than throwing. For example,
            // "12.50" gives 12.50, while "abc" gives 0.
            val price = try {
                BigDecimal(priceString)
            } catch (e: NumberFormatException) {
                BigDecimal.ZERO
            }
            return price
        }

    val fullPrice: BigDecimal?
        get() {
            // A null oneTimePriceString gives null, while a malformed one gives zero. The inner
            // return is a non-local return from the getter through the inline let.
            return oneTimePriceString?.let {
                val price = try {
                    BigDecimal(it)
                } catch (e: NumberFormatException) {
                    BigDecimal.ZERO
                }
                return price
            }
        }

    val orderFrequency: Int?
        get() {
            // A non-integer string yields null. For example, "2" gives 2, but "2.5" gives null.
            return orderIntervalFrequencyString?.let {
                it.toIntOrNull()
            }
        }

    val orderFrequencyUnit: OrderFrequencyUnit?
        get() {
            return orderIntervalUnitString?.let {
                OrderFrequencyUnit.fromRawValue(value = it)
            }
        }

    // Converts the order interval to weeks; a month counts as four weeks.
    val weeklyOrderFrequency: WeeklyOrderFrequency?
        get() {
            // If either the frequency or the unit is null, control reaches the final return null.
            // Whether fromRawValue accepts the computed week count depends on
            // WeeklyOrderFrequency.
            orderFrequency?.let { f ->
                when (orderFrequencyUnit) {
                    OrderFrequencyUnit.DAY -> {
                        // Integer division truncates, so 10 days gives 1 week and 6 days gives 0.
                        return WeeklyOrderFrequency.fromRawValue(rawValue = f / 7)
                    }

                    OrderFrequencyUnit.WEEK -> {
                        return WeeklyOrderFrequency.fromRawValue(rawValue = f)
                    }

                    OrderFrequencyUnit.MONTH -> {
                        // For example, a 2-month interval gives 8.
                        return WeeklyOrderFrequency.fromRawValue(rawValue = f * 4)
                    }

                    null -> {}
                }
            }
            return null
        }

    val titleWithQuantity: String
        get() {
            // Only quantities above one are shown. For example, quantity 3 gives "Title (3)",
            // while quantity 1, 0 or a negative value returns the bare title.
            if (quantity > 1) {
                return "$title ($quantity)"
            }
            return title
        }
}
