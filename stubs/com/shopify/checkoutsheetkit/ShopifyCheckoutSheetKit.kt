// Stand-in for Shopify checkout-sheet-kit: never takes a payment; every checkout presented answers cancelled.
package com.shopify.checkoutsheetkit

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent

/** No checkout fails here, so none is ever made. */
class CheckoutException private constructor() : Exception()

abstract class DefaultCheckoutEventProcessor(context: Context) {
    abstract fun onCheckoutCompleted(checkoutCompletedEvent: CheckoutCompletedEvent)
    abstract fun onCheckoutFailed(error: CheckoutException)
    abstract fun onCheckoutCanceled()
}

object ShopifyCheckoutSheetKit {
    /** No checkout page is shown: the processor hears, on the main thread, that the buyer cancelled. */
    @JvmStatic
    fun present(checkoutUrl: String, context: ComponentActivity, processor: DefaultCheckoutEventProcessor) {
        Handler(Looper.getMainLooper()).post { processor.onCheckoutCanceled() }
    }
}
