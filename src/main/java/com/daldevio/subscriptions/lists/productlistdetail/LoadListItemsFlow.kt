/*
 * Fetches one product list by id and writes each delivered value into UI state, swapping in the
 * mapped detail, clearing both error fields and marking that a load has completed.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.onValue
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import unnamed.ProductListDetailMapper

internal suspend fun ProductListDetailViewModel.loadListItemsFlow(
    listId: String,
    isAfterEdit: Boolean,
    showLoading: Boolean,
) {
    // collectLatest drops handling of an older event once a newer one arrives, and only value
    // events change state.
    getProductListByIdUseCase.run(
        GetProductListByIdUseCase.RequestValues(listId)
    ).collectLatest { event ->
        event.onValue { response ->
            val detail = response.productListDetail
            _uiState.update {
                // A fresh timestamp in detailVersion makes each applied load differ from the
                // previous state.
                it.copy(
                    listDetail = ProductListDetailMapper.map(detail),
                    errorMessage = null,
                    hasLoadedOnce = true,
                    listState = it.listState.withProducts(detail.products),
                    detailVersion = System.currentTimeMillis(),
                    error = null,
                )
            }
        }
    }
}
