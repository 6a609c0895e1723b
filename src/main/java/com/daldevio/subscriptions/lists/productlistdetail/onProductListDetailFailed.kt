/*
 * Handles a failed product list load by logging the error and storing it in the UI state.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun ProductListDetailViewModel.onProductListDetailFailed(
    listId: String,
    error: Throwable
) {
    // The type and name come from the current UI state, not from the arguments.
    Timber.e(
        this,
        "Error loading product list detail",
        error,
        null,
        mapOf(
            "list_id" to listId,
            "list_type" to _uiState.value.detail.listType.rawValue,
            "name" to _uiState.value.detail.listName
        )
    )
    // Unlike the list-names failure, isLoaded is left as it was.
    _uiState.update {
        it.copy(
            error = error,
            isLoading = false
        )
    }
}
