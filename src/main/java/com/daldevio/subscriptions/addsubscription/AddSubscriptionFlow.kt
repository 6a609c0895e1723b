package com.daldevio.subscriptions.addsubscription

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.Order
import kotlin.random.Random

/** Steps of the add-subscription sheet; it starts from the order the subscription is added to. */
sealed interface AddSubscriptionFlow {
    /** The product list; [searchSessionId] keeps the list's search and scroll position while a product's detail is open. */
    data class Start(val order: Order, val searchSessionId: Long = Random.nextLong()) : AddSubscriptionFlow
    /** A product's detail, opened from the list step [list]; going back shows that list again. */
    data class ProductDetail(val list: Start, val product: ShopifyProductData) : AddSubscriptionFlow
}
