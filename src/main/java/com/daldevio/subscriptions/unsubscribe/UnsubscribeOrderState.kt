/*
 * Holds the immutable state for unsubscribing an order's subscriptions: the order details, the
 * chosen action, a map of selections keyed by id, and the progress of the operation. Each mutator
 * returns a new copy, so callers must keep the returned value. reset fills the state from a loaded
 * order and marks it initialized. Selection changes apply only while the action is
 * UnsubscribeFromSelected. BasicOrderInfo supports both kotlinx serialization and a hand-written
 * Parcel format.
 */
package com.daldevio.subscriptions.unsubscribe

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.utility.LocalDateTimeSerializer
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import java.time.LocalDateTime
import kotlinx.serialization.Serializable
import unnamed.SubscriptionSelection

/**
 * Until reset runs, basicOrderInfo has empty ids and the time taken at construction, and
 * isInitialized is false.
 */
data class UnsubscribeOrderState(
    val basicOrderInfo: BasicOrderInfo = BasicOrderInfo(
        orderId = "",
        addressId = "",
        currentShippingDate = LocalDateTime.now(),
        orderFrequency = null,
    ),
    val action: UnsubscribeOrderAction? = null,
    val subscriptionStates: Map<String, SubscriptionSelection> = emptyMap(),
    val operationState: OperationState = OperationState.NotStarted,
    val isInitialized: Boolean = false,
) {
    val subscriptions get() = subscriptionStates.values.toList()
    val selectedSubscriptions get() = subscriptions.filter { it.selected }
    /**
     * The isNotEmpty check makes an empty map count as not all selected, since all() on an empty
     * list returns true.
     */
    val isAllSelected get() = subscriptions.isNotEmpty() && subscriptions.all { it.selected }
    val unsubscribingSelected get() = action is UnsubscribeOrderAction.UnsubscribeFromSelected
    val operationIdle get() = operationState == OperationState.IdleState
    val operationFailed get() = operationState is OperationState.OperationFailedState

    override fun toString(): String {
        return "UnsubscribeOrderState(" +
                "basicOrderInfo=$basicOrderInfo, " +
                "actionType=$action, " +
                "subscriptionStates=$subscriptionStates, " +
                "operationState=$operationState, " +
                "isInitialized=$isInitialized" +
                ")"
    }

    /**
     * operationState is left as it was; every other field is replaced and isInitialized becomes
     * true.
     */
    fun reset(
        orderId: String,
        addressId: String,
        currentShippingDate: LocalDateTime,
        frequency: WeeklyOrderFrequency?,
        action: UnsubscribeOrderAction,
        initialStates: Map<String, SubscriptionSelection>,
    ) = copy(
        basicOrderInfo = BasicOrderInfo(
            orderId = orderId,
            addressId = addressId,
            currentShippingDate = currentShippingDate,
            orderFrequency = frequency,
        ),
        action = action,
        subscriptionStates = initialStates,
        isInitialized = true,
    )

    /**
     * Keys that are not in the map are ignored, so an empty set gives back an equal copy.
     */
    fun withoutFailedIds(failedIds: Set<String>): UnsubscribeOrderState {
        val withoutFailedStates = subscriptionStates.filterKeys { failedIds.contains(it).not() }
        return copy(subscriptionStates = withoutFailedStates)
    }

    fun setAllSelected(selected: Boolean): UnsubscribeOrderState {
        // With a null or any other action, the selection stays unchanged.
        if (!unsubscribingSelected) return this
        return copy(subscriptionStates = subscriptionStates.mapValues {
            it.value.copy(selected = selected)
        })
    }

    fun toggleSubscription(subscriptionId: String): UnsubscribeOrderState {
        if (!unsubscribingSelected) return this
        // An unknown id returns the same state rather than adding an entry.
        val subscription = subscriptionStates[subscriptionId] ?: return this
        // Adding the pair replaces the value under the existing key, so an entry with selected
        // true becomes false and every other entry is kept.
        return copy(
            subscriptionStates = subscriptionStates +
                    (subscriptionId to subscription.copy(selected = !subscription.selected))
        )
    }

    fun withOperationState(operationState: OperationState): UnsubscribeOrderState {
        return copy(operationState = operationState)
    }

    @Serializable
    class BasicOrderInfo(
        val orderId: String,
        val addressId: String,
        @Serializable(with = LocalDateTimeSerializer::class)
        val currentShippingDate: LocalDateTime,
        val orderFrequency: WeeklyOrderFrequency?,
    ): Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes two strings, the date as a Serializable, then a flag: 0 for a null frequency, or
         * 1 followed by the enum name. createFromParcel must read the values in this same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(orderId)
            dest.writeString(addressId)
            dest.writeSerializable(currentShippingDate)
            if (orderFrequency == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeString(orderFrequency.name)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BasicOrderInfo> = object : Parcelable.Creator<BasicOrderInfo> {
                override fun createFromParcel(parcel: Parcel): BasicOrderInfo {
                    return BasicOrderInfo(
                        orderId = parcel.readString()!!,
                        addressId = parcel.readString()!!,
                        currentShippingDate = parcel.readSerializable() as LocalDateTime,
                        orderFrequency = when (parcel.readInt()) {
                            0 -> null
                            else -> WeeklyOrderFrequency.valueOf(parcel.readString()!!)
                        }
                    )
                }

                override fun newArray(size: Int): Array<BasicOrderInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
