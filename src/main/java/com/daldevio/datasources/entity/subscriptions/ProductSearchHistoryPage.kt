/*
 * Carries one page of product results, whether another page follows, and its offset.
 */
package com.daldevio.datasources.entity.subscriptions

import com.daldevio.datasources.entity.shopify.ShopifyProductData

data class ProductSearchHistoryPage(
    val products: List<ShopifyProductData>,
    val hasNextPage: Boolean,
    val offset: Int
)
