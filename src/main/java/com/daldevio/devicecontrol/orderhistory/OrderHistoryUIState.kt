/*
 * Models the order history screen as either a loading placeholder or content holding fetched
 * orders plus paging and order-detail flags. hasNextPage starts true, so the list may ask for more
 * before any page has reported, and endCursor carries the paging position between loads.
 */
package com.daldevio.devicecontrol.orderhistory

import com.daldevio.datasources.entity.shopify.ShopifyOrderData

sealed interface OrderHistoryUIState {
    data object LoadingState : OrderHistoryUIState {
        override fun toString() = "Loading"
    }

    data class ContentState(
        val orders: List<ShopifyOrderData>,
        val loadingOrderDetails: Boolean = false,
        val authenticatedOrderDetailsUrl: String? = null,
        val isLoadingMore: Boolean = false,
        val hasNextPage: Boolean = true,
        val endCursor: String? = null
    ) : OrderHistoryUIState {
        override fun toString() =
            "Content(orders=$orders, loadingOrderDetails=$loadingOrderDetails, " +
                "authenticatedOrderDetailsUrl=$authenticatedOrderDetailsUrl, isLoadingMore=$isLoadingMore, " +
                "hasNextPage=$hasNextPage, endCursor=$endCursor)"
    }
}
