package com.daldevio.subscriptions.lists.createlist

/** Creating a list: nothing yet, the request running, the list made (its id and name), or a failure. */
sealed interface CreateProductListUiState {
    data object Idle : CreateProductListUiState
    data object Submitting : CreateProductListUiState
    data class ListCreated(val listId: String, val listName: String) : CreateProductListUiState
    data object Error : CreateProductListUiState
}
