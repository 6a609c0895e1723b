package com.daldevio.subscriptions

import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import unnamed.PurchaseSelection
import unnamed.ProductListsAction

/** What the subscriptions tab asks of the main screen: a sheet, the details of a subscription, a product list or the shop tab. */
sealed interface SubscriptionsAction {
    data class AddSubscription(val request: Order) : SubscriptionsAction
    data class OpenSubscriptionDetails(val subscriptionId: String, val subscription: PurchaseSelection) : SubscriptionsAction
    data class EditFrequency(val subscriptionId: String, val frequency: WeeklyOrderFrequency) : SubscriptionsAction
    data class EditShippingAddress(val subscription: PurchaseSelection) : SubscriptionsAction
    data class EditEmail(val subscription: PurchaseSelection) : SubscriptionsAction
    data class EditSubscription(val subscriptionId: String, val option: ProductPurchaseOption) : SubscriptionsAction
    data class ApplyDiscountCode(val subscriptionId: String, val subscription: PurchaseSelection) : SubscriptionsAction
    data class RescheduleOrder(val subscriptionId: String, val subscription: PurchaseSelection) : SubscriptionsAction
    data class OpenSubscriptionSheet(val subscriptionId: String) : SubscriptionsAction
    data object OpenShop : SubscriptionsAction
    /** The lists tab's actions: create a list or open one. */
    data class Lists(val action: ProductListsAction) : SubscriptionsAction
}
