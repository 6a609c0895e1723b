package unnamed

import com.daldevio.datasources.entity.subscriptions.OrderDiscountCode
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.subscriptions.addsubscription.AddSubscriptionFlow
import com.daldevio.subscriptions.editsubscription.EditSubscriptionFlow
import com.daldevio.subscriptions.rescheduleorder.RescheduleOrderFlow
import com.daldevio.subscriptions.subscriptionfrequency.EditShippingFrequencyFlowStep
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import java.time.LocalDateTime

/** The subscription sheets shown in the main screen's sheet; the flags tell the main screen how to show them. */
sealed interface SubscriptionsBottomSheetType {
    val showBottomSheet: Boolean get() = true
    val isDialog: Boolean get() = true
    val needsRefresh: Boolean get() = false

    data class AddSubscription(val state: AddSubscriptionFlow) : SubscriptionsBottomSheetType
    data class EditShippingFrequency(val step: EditShippingFrequencyFlowStep, val orderId: String, val frequency: WeeklyOrderFrequency) : SubscriptionsBottomSheetType
    data class EditShippingAddress(val orderId: String, val addressId: String, val address: ShippingAddress) : SubscriptionsBottomSheetType
    data class EditEmail(val email: String, val orderId: String, val addressId: String) : SubscriptionsBottomSheetType
    data class EditSubscription(val state: EditSubscriptionFlow) : SubscriptionsBottomSheetType
    /** [initialPromoCode]: the code the sheet's input starts with (a retention offer's code). */
    data class DiscountCode(val subscriptionId: String, val addressId: String, val discountCode: OrderDiscountCode?, val initialPromoCode: String? = null) : SubscriptionsBottomSheetType
    data class RescheduleOrder(val state: RescheduleOrderFlow, val subscriptionId: String, val addressId: String, val schedule: LocalDateTime?) : SubscriptionsBottomSheetType
    data class SubscriptionSheet(val subscriptionId: String) : SubscriptionsBottomSheetType
    /** Unsubscribing from a subscription of [subscription]'s order, as the edit-subscription sheet asks ([action]). */
    data class Unsubscribe(val subscription: PurchaseSelection, val action: UnsubscribeOrderAction) : SubscriptionsBottomSheetType
    /** A new product list; [resetKey] empties the name field for each opening. */
    data class CreateList(val existingNames: Set<String>, val resetKey: Long = System.currentTimeMillis()) : SubscriptionsBottomSheetType
}
