/*
 * Sets the loading flag from showLoading and clears any earlier error, leaving isLoaded untouched.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import kotlinx.coroutines.flow.update

internal fun ProductListDetailViewModel.showListItemsProgress(showLoading: Boolean) {
    _uiState.update {
        it.copy(isLoading = showLoading, error = null)
    }
}
