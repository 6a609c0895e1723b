/*
 * Records a failed product-data load in the view model's shared UI state by clearing the loading
 * flag and product data and setting error.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.rest.exception.ShopifyException
import kotlinx.coroutines.flow.update

internal class ProductDataFailedHandler(
    private val viewModel: FragranceRuntimeViewModel,
) : suspend (Throwable) -> Unit {
    override suspend operator fun invoke(e: Throwable) {
        // update may rerun this lambda when writes collide, so it only builds a copy. Non-Content
        // states pass through unchanged, and productNotFound is true only for
        // ProductVariantNotFoundException.
        viewModel._uiState.update { currentState ->
            when (currentState) {
                is FragranceRuntimeUIState.Content -> currentState.copy(
                    loadingProductData = false,
                    productData = null,
                    error = true,
                    productNotFound = e is ShopifyException.ProductVariantNotFoundException,
                )

                else -> currentState
            }
        }
    }
}
