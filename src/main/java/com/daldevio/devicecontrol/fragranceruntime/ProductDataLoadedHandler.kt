/*
 * Stores a loaded product response in the view model's shared UI state and clears the product-data
 * loading flag.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.datasources.usecase.GetShopifyProductDataBySkuUseCase
import kotlinx.coroutines.flow.update

internal class ProductDataLoadedHandler(
    private val viewModel: FragranceRuntimeViewModel,
) : suspend (GetShopifyProductDataBySkuUseCase.ProductDataResponse) -> Unit {
    override suspend operator fun invoke(response: GetShopifyProductDataBySkuUseCase.ProductDataResponse) {
        // Only a Content state is changed; any other state is returned as is, so a response
        // arriving then is dropped. error and productNotFound keep their earlier values here.
        viewModel._uiState.update { currentState ->
            when (currentState) {
                is FragranceRuntimeUIState.Content -> currentState.copy(
                    loadingProductData = false,
                    productData = response.data,
                )

                else -> currentState
            }
        }
    }
}
