/*
 * Logs a failed reposition with the list's identifying fields and both indices, then passes the
 * item, its old index and the error to the shared edit-failure handling.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import timber.log.Timber

internal fun ProductListDetailViewModel.handleRepositionFailure(
    listId: String,
    item: ProductDetailItem,
    oldIndex: Int,
    newIndex: Int,
    e: Throwable
) {
    // List type and name are read from the current UI state, because a failed call returns no list
    // detail.
    Timber.e(this, "Error repositioning product list item", e, "repositionItem", mapOf(
        "list_id" to listId,
        "list_type" to _uiState.value.list.listType.rawValue,
        "name" to _uiState.value.list.listName,
        "product_variant_id" to item.variantId,
        "old_index" to oldIndex,
        "new_index" to newIndex
    ))
    // Only oldIndex is passed on, which is the position the item held before the move.
    handleEditOperationFailure(item, oldIndex, e)
}
