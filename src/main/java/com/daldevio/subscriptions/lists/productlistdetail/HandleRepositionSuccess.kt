/*
 * Handles a successful reposition by logging it and decrementing the shared count of running
 * edits. Only when that count reaches zero are the server's products and detail written into the
 * UI state, so a response cannot overwrite edits that are still in flight.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.i
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import kotlinx.coroutines.flow.update
import timber.log.Timber
import unnamed.mapToDetailUiModel

internal fun ProductListDetailViewModel.handleRepositionSuccess(
    listId: String,
    item: ProductDetailItem,
    oldIndex: Int,
    newIndex: Int,
    response: RepositionProductListItemUseCase.RepositionResponseValues
) {
    val productListDetail = response.productListDetail
    // List type comes from the server response, but the name still comes from the UI state.
    Timber.i(this, "Product list item repositioned", null, "repositionItem", mapOf(
        "list_id" to listId,
        "list_type" to productListDetail.listType.rawValue,
        "name" to _uiState.value.list.listName,
        "product_variant_id" to item.variantId,
        "old_index" to oldIndex,
        "new_index" to newIndex
    ))

    // Only apply the server state once no other edit is still pending
    if (_activeEditJobCount.decrementAndGet() == 0) {
        // update applies the copy atomically, clears any error and stamps lastUpdated.
        _uiState.update {
            it.copy(
                products = it.products.withProducts(productListDetail.products),
                error = null,
                lastUpdated = System.currentTimeMillis(),
                detail = productListDetail.mapToDetailUiModel()
            )
        }
    }
}
