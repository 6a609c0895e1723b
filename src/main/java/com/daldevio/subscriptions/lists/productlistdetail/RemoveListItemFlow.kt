package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import unnamed.AppLogger
import unnamed.ProductListDetailMapper

/**
 * Removes one item. uiState changes only when the edit counter reaches zero, or through
 * handleEditOperationFailure on failure.
 */
internal suspend fun ProductListDetailViewModel.removeListItemFlow(
    listId: String,
    item: ProductDetailItem,
    index: Int,
) {
    // collectLatest cancels handling of an earlier event when a newer one arrives.
    removeListItemUseCase.run(
        RemoveProductListItemUseCase.RemoveItemRequest(
            listId = listId,
            item = item,
            currentIndex = index,
        ),
    ).collectLatest { event ->
        event
            .onValue { response ->
                val detail = response.updatedList
                // list_type comes from the server response. name is read from uiState before the
                // update below.
                AppLogger.i(
                    source = this,
                    "Product list item removed",
                    secureParams =
                    mapOf(
                        "list_id" to listId,
                        "list_type" to detail.listType.rawValue,
                        "name" to _uiState.value.listDetail.listName,
                        "product_variant_id" to item.variantId,
                        "index" to index,
                    ),
                    trackName = "removeListItem"
                )
                // Only apply the server state once the last pending edit has finished
                if (_activeEditJobCount.decrementAndGet() == 0) {
                    // If two removals are pending, the counter is 2. The first success drops it to
                    // 1 and its list is not applied; the second drops it to 0 and writes its list.
                    _uiState.update {
                        it.copy(
                            listDetail = ProductListDetailMapper.map(detail),
                            listState = it.listState.withProducts(detail.products),
                            detailVersion = System.currentTimeMillis(),
                            error = null,
                        )
                    }
                }
            }
            .onFail { exception ->
                AppLogger.e(
                    source = this,
                    "Error removing product list item",
                    exception,
                    trackName = "removeListItem",
                    secureParams =
                    mapOf(
                        "list_id" to listId,
                        "list_type" to _uiState.value.listDetail.listType.rawValue,
                        "name" to _uiState.value.listDetail.listName,
                        "product_variant_id" to item.variantId,
                        "index" to index,
                    )
                )
                // This branch does not decrement _activeEditJobCount and does not touch listState
                // itself.
                handleEditOperationFailure(item, index, exception)
            }
    }
}
