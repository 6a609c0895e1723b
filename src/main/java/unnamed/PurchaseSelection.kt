package unnamed

import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.entity.subscriptions.PaymentDetails
import com.daldevio.subscriptions.order.PurchaseWithProduct

/** One upcoming order with the payment method of its address and its purchases joined to their product data. */
data class PurchaseSelection(
    val order: Order,
    val paymentDetails: PaymentDetails?,
    val products: List<PurchaseWithProduct>,
)
