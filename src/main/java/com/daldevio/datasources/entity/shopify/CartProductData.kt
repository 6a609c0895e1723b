/*
 * Wraps a product with its chosen purchase option and derives from that option the price, original
 * price and selling plan id that a cart line uses.
 */
package com.daldevio.datasources.entity.shopify

import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption

data class CartProductData(
    val product: ShopifyProductData,
    val purchaseType: ProductPurchaseOption,
    val parentViewName: String,
) {
    fun getOriginalPrice() : ShopifyPriceData? {
        if (purchaseType == ProductPurchaseOption.ONE_TIME) {
            return null
        }
        return this.product.compareAtPrice
    }

    fun getPrice() : ShopifyPriceData {
        if (purchaseType == ProductPurchaseOption.ONE_TIME) {
            // A one-time purchase uses compareAtPrice when it is set and otherwise price, while
            // getOriginalPrice returns null for it, so no second price appears.
            return this.product.compareAtPrice?.let { compareAtPrice ->
                compareAtPrice
            } ?: this.product.price
        }
        return this.product.price
    }

    fun getSubscriptionPlanId(): String? {
        if (purchaseType == ProductPurchaseOption.ONE_TIME) {
            return null
        }
        return this.product.sellingPlan?.id
    }
}
