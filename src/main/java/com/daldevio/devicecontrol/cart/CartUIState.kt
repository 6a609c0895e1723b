/*
 * Models the cart screen as either loading or showing content. Content holds the cart items, a
 * BigDecimal checkout total, a fragrance name, recommendations, an optional checkout URL and two
 * checkout progress flags that default to false.
 */
package com.daldevio.devicecontrol.cart

import com.daldevio.datasources.entity.shopify.CartProductData as CartItem
import com.daldevio.datasources.entity.shopify.ShopifyProductData as RecommendedFragrance
import java.math.BigDecimal

sealed interface CartUIState {
    data class Content(
        val cartItems: List<CartItem>,
        val checkoutPrice: BigDecimal,
        val fragranceName: String,
        val recommendedFragrances: List<RecommendedFragrance>,
        val checkoutUrl: String? = null,
        val isLoadingCheckout: Boolean = false,
        val isCheckoutCompleted: Boolean = false
    ) : CartUIState
    data object Loading : CartUIState
}
