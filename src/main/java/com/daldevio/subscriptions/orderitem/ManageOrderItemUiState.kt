package com.daldevio.subscriptions.orderitem

import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.subscriptions.order.PurchaseWithProduct

/** The manage-order-item sheet: Loading until LoadInitialData, then the item it manages. */
sealed interface ManageOrderItemUiState {
    data object Loading : ManageOrderItemUiState
    data class Content(
        val purchaseData: PurchaseWithProduct?,
        val purchaseOption: ProductPurchaseOption,
        val orderId: String,
        val isPurchaseRemoved: Boolean = false
    ) : ManageOrderItemUiState
}
