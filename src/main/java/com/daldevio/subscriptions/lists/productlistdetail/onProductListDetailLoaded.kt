/*
 * Applies a loaded product list to the UI state. It logs the list's id, type, name and product
 * count, then sets the header, items and flags.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.i
import com.daldevio.subscriptions.lists.productlistdetail.GetProductListByIdUseCase.GetProductListByIdResponseValues
import kotlinx.coroutines.flow.update
import timber.log.Timber
import unnamed.toHeader

internal suspend fun ProductListDetailViewModel.onProductListDetailLoaded(
    listId: String,
    isAfterEdit: Boolean,
    response: GetProductListByIdResponseValues
) {
    val productListDetail = response.productListDetail
    // items_count here is the count of products actually returned, not the count from the screen
    // arguments.
    Timber.i(
        this,
        "Product list detail loaded",
        traceId = "loadListItems",
        null,
        mapOf(
            "list_id" to listId,
            "list_type" to productListDetail.listType.rawValue,
            "name" to productListDetail.displayName,
            "items_count" to productListDetail.products.size
        )
    )

    // Items are built by passing the previous items and the new products to withProducts.
    // lastUpdated takes the current time only after an edit, and a plain reload keeps the old
    // value. The error is cleared so an earlier failure no longer shows.
    _uiState.update {
        it.copy(
            header = productListDetail.toHeader(),
            isLoaded = true,
            isLoading = false,
            items = it.items.withProducts(productListDetail.products),
            lastUpdated = if (isAfterEdit) System.currentTimeMillis() else it.lastUpdated,
            error = null
        )
    }
}
