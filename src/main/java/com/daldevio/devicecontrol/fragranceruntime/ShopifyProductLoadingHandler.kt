/*
 * Sets the product-data loading flag in a Content state and returns other states unchanged.
 */
package com.daldevio.devicecontrol.fragranceruntime

import kotlinx.coroutines.flow.update

internal suspend fun FragranceRuntimeViewModel.handleShopifyProductLoading() {
    _uiState.update {
        if (it !is FragranceRuntimeUIState.Content) {
            return@update it
        }
        it.copy(loadingProductData = true)
    }
}
