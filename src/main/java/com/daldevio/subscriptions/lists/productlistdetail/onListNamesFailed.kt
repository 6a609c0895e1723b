/*
 * Handles a failed load of existing list names by logging the error with details from the screen
 * arguments and putting the error into the UI state.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun ProductListDetailViewModel.onListNamesFailed(
    listId: String,
    error: Throwable
) {
    Timber.e(
        this,
        "Error loading existing list names",
        error,
        null,
        mapOf(
            "list_id" to listId,
            "name" to args.productListDetail.listName,
            "items_count" to args.productListDetail.itemsCount
        )
    )
    // Both flags are cleared here, so the screen is neither loaded nor loading and the error is
    // what remains to show.
    _uiState.update {
        it.copy(
            error = error,
            isLoaded = false,
            isLoading = false
        )
    }
}
