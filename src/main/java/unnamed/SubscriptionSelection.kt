package unnamed

import com.daldevio.subscriptions.order.PurchaseWithProduct

/** One subscription of the order being unsubscribed from, and whether the customer picked it. */
data class SubscriptionSelection(
    val subscription: PurchaseWithProduct,
    val selected: Boolean,
)
