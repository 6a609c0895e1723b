package com.daldevio.subscriptions.productdetail

/** What the product detail sheet shows of its last buy, swap or list-add (ProductDetailViewModel.uiState). */
sealed interface UiState {
    data object Idle : UiState
    data object Loading : UiState
    data object Success : UiState
    data class Error(val throwable: Throwable) : UiState
}
