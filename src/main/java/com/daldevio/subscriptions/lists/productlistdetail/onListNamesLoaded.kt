/*
 * Handles loaded list names by logging success and storing every list's display name in the UI
 * state. Only when the screen arguments report items does it go on to load the list items.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.i
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.subscriptions.lists.GetProductListsOverviewUseCase.ProductListsResponse
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun ProductListDetailViewModel.onListNamesLoaded(
    listId: String,
    response: ProductListsResponse
) {
    Timber.i(
        this,
        "Existing list names loaded",
        traceId = "loadExistingListNames",
        null,
        mapOf(
            "list_id" to listId,
            "name" to args.productListDetail.listName,
            "items_count" to args.productListDetail.itemsCount
        )
    )

    // Each element's value holds a group of lists, and flatMap joins all groups into one flat run
    // of display names.
    val listNames = response.lists
        .flatMap { it.value }
        .map { it.displayName }
        .toList()
    // With itemsCount 0, the screen is marked loaded at once and no item request is made. With 3,
    // it stays loading and loadListItems is called below.
    val showDetailLoading = args.productListDetail.itemsCount > 0
    _uiState.update {
        it.copy(
            listNames = listNames,
            isLoaded = !showDetailLoading,
            isLoading = showDetailLoading
        )
    }

    if (showDetailLoading) {
        loadListItems()
    }
}
