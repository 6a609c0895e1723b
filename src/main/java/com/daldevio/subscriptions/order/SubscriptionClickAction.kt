/*
 * Adapts a purchase callback into a no-argument function, so invoking it passes the stored product
 * to the action.
 */
package com.daldevio.subscriptions.order

class SubscriptionClickAction(
    val action: (PurchaseWithProduct) -> Unit,
    val product: PurchaseWithProduct
) : Function0<Unit> {
    override fun invoke() = onClick()

    public fun onClick() {
        action(product)
    }
}
