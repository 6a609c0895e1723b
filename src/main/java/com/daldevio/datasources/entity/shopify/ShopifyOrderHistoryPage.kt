/*
 * One page of orders, plus whether more exist and a cursor for fetching them.
 */
package com.daldevio.datasources.entity.shopify

data class ShopifyOrderHistoryPage(
    val orders: List<ShopifyOrderData>,
    val hasNextPage: Boolean,
    val endCursor: String?
)
