/*
 * Lists the requests from the shop list screen: a session start, a new search, or an action on one
 * product.
 */
package com.daldevio.subscriptions.shoplist

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.SearchProductsModel

/** What the shop list screen asks for. */
sealed class ShopListAction {
    data class SessionStarted(val sessionId: Long, val hideOneTimePurchaseProducts: Boolean) : ShopListAction()
    data class SearchQueryChanged(val searchProductsModel: SearchProductsModel) : ShopListAction()
    /**
     * Picking the product, as opposed to ProductDetailsRequested below, which only opens its
     * detail.
     */
    data class ProductSelected(val product: ShopifyProductData) : ShopListAction()
    data class ProductDetailsRequested(val product: ShopifyProductData) : ShopListAction()
}
