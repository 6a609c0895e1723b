/*
 * Lists the requests the manage-order-item sheet sends. LoadInitialData comes first, and the other
 * actions act on the item it loaded.
 */
package com.daldevio.subscriptions.orderitem

import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.subscriptions.order.PurchaseWithProduct

/** What the manage-order-item sheet asks of ManageOrderItemViewModel.dispatcherViewAction. */
sealed interface ViewAction {
    /**
     * These three values are what the Content state later holds.
     */
    data class LoadInitialData(
        val purchaseData: PurchaseWithProduct,
        val purchaseOption: ProductPurchaseOption,
        val orderId: String
    ) : ViewAction
    data object ResetPurchaseRemoved : ViewAction
    data object RemoveOneTimePurchaseAction : ViewAction
    data class QuantityChanged(val quantity: Int) : ViewAction
    /**
     * The subscription's id and the toggle's new position.
     */
    data class QueueStatusChanged(val subscriptionId: String, val isQueueEnabled: Boolean) : ViewAction
    data object ResetQueueToggleError : ViewAction
}
