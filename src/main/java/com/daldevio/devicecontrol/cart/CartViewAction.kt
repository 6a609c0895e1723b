/*
 * Lists the actions the cart screen can send: loading initial data, changing a product's quantity
 * or removing it under a purchase option, and starting, cancelling, finishing or resetting
 * checkout.
 */
package com.daldevio.devicecontrol.cart

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.shopify.ShopifyProductData as RecommendedFragrance
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption

sealed interface CartViewAction {
     /**
      * Carries the recommended fragrances, the selected fragrance's code and name, its purchase
      * option and a parent view name.
      */
     data class GetInitialData(
        val recommendedFragrances: List<RecommendedFragrance>,
        val fragranceCode: String,
        val fragranceName: String,
        val productPurchaseOption: ProductPurchaseOption,
        val parentViewName: String
     ) : CartViewAction
     data object Checkout : CartViewAction
     data class RemoveProductFromCart(val product: ShopifyProductData, val purchaseType: ProductPurchaseOption) : CartViewAction
     data object CancelCheckout : CartViewAction
     data object ResetCheckoutStatus: CartViewAction
     data class OnProductQuantityChanged(val product: ShopifyProductData, val newQuantity: Int, val purchaseType: ProductPurchaseOption): CartViewAction
     data object FinishCheckout: CartViewAction
}
