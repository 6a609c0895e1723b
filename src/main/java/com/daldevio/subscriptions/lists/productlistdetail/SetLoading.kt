/*
 * Flags the UI state as loading and leaves every other field unchanged.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import kotlinx.coroutines.flow.update

private fun ProductListDetailViewModel.setLoading() {
    _uiState.update { it.copy(isLoading = true) }
}
