package com.daldevio.subscriptions.orderitem

/**
 * Handles quantity updates by passing each new quantity to the model's subscription update.
 */
internal class QuantityUpdateHandler(
    private val model: ManageOrderItemViewModel
) {
    /**
     * No range check here: every quantity, including zero or a repeat, goes to updateSubscription
     * unchanged.
     */
    suspend operator fun invoke(quantity: Int) {
        model.updateSubscription(quantity)
    }
}
