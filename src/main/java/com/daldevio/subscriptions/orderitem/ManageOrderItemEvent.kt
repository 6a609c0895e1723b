package com.daldevio.subscriptions.orderitem

/** Told to the sheet's host once an order item changed (quantity, removal). */
sealed interface ManageOrderItemEvent {
    data class OrderUpdated(val purchaseId: String) : ManageOrderItemEvent
}
