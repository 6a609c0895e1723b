/*
 * Lists the intents the order history screen sends upward: open one order's details, dismiss them,
 * fetch the next page, or reload.
 */
package com.daldevio.devicecontrol.orderhistory

import com.daldevio.datasources.entity.shopify.ShopifyOrderData

sealed interface OrderHistoryViewAction {
    data class GetOrderDetails(val order: ShopifyOrderData) : OrderHistoryViewAction
    data object DismissOrderDetails : OrderHistoryViewAction {
        override fun toString() = "DismissOrderDetails"
    }
    object LoadMore : OrderHistoryViewAction
    object Refresh : OrderHistoryViewAction
}
