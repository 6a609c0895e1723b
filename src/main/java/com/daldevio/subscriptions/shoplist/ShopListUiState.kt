package com.daldevio.subscriptions.shoplist

import com.daldevio.datasources.entity.subscriptions.SearchProductsModel
import unnamed.ShopProductItem

/** The shop list: nothing loaded yet, or the products found so far for the last search. */
sealed class ShopListUiState {
    data object Idle : ShopListUiState()

    data class Loaded(
        val products: List<ShopProductItem>,
        val searchProductsModel: SearchProductsModel,
        val hasNextPage: Boolean,
        val isLoadingMore: Boolean,
    ) : ShopListUiState()
}
