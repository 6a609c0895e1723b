/*
 * Removes one item from a product list and reconciles UI state with the server's reply. Success
 * events decrement a counter shared with other pending edits, and only the reply that brings it to
 * zero copies the server detail into state. Failures are logged and handed to
 * handleEditOperationFailure with the item and its index.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.subscriptions.lists.ProductListInfoDto
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun ProductListDetailViewModel.removeListItemFlow(
    listId: String,
    item: ProductDetailItem,
    index: Int,
) {
    // collectLatest cancels handling of an earlier event if the use case emits again.
    removeListItemUseCase.run(
        RemoveProductListItemUseCase.RequestValues(
            listId = listId,
            item = item,
            index = index,
        ),
    ).collectLatest { event ->
        event
            .onValue { response ->
                val detail = response.productListDetail
                Timber.i(this, "Product list item removed", functionName = "removeListItem")
                // Only apply the server state once the last pending edit has finished
                if (_activeEditJobCount.decrementAndGet() == 0) {
                    // With two removals pending the counter is 2, so the first reply drops it to 1
                    // and is skipped, and the second reaches 0 and is applied. Each removal must
                    // have incremented the counter first, or the count passes below zero and no
                    // reply is applied.
                    _uiState.update {
                        // The item count comes from the returned products, so a reply holding 4
                        // products sets 4.
                        it.copy(
                            listDetail = ProductListInfoDto(detail.listId, detail.displayName, detail.listType, detail.products.size),
                            items = it.items.withProducts(detail.products),
                            listUpdatedAt = System.currentTimeMillis(),
                            uiError = null,
                        )
                    }
                }
            }
            .onFail { exception ->
                Timber.e(this, "Error removing product list item", exception, functionName = "removeListItem")
                // This branch does not decrement _activeEditJobCount and does not touch items
                // itself.
                handleEditOperationFailure(item, index, exception)
            }
    }
}
