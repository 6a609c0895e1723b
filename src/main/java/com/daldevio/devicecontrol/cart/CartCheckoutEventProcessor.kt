/*
 * Forwards Shopify checkout sheet events to the cart view model as actions: cancellation and
 * failure both become CancelCheckout, and completion becomes FinishCheckout.
 */
package com.daldevio.devicecontrol.cart

import android.content.Context
import com.shopify.checkoutsheetkit.CheckoutException
import com.shopify.checkoutsheetkit.DefaultCheckoutEventProcessor
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent

class CartCheckoutEventProcessor(
    context: Context,
    private val viewModel: CartViewModel
) : DefaultCheckoutEventProcessor(context) {

    override fun onCheckoutCanceled() {
        viewModel.dispatcherViewAction(CartViewAction.CancelCheckout)
    }

    override fun onCheckoutCompleted(checkoutCompletedEvent: CheckoutCompletedEvent) {
        viewModel.dispatcherViewAction(CartViewAction.FinishCheckout)
    }

    /**
     * The error is not passed on, so the view model cannot tell a failed checkout from a cancelled
     * one.
     */
    override fun onCheckoutFailed(error: CheckoutException) {
        viewModel.dispatcherViewAction(CartViewAction.CancelCheckout)
    }
}
