/*
 * Routes each product-data use-case event to the view model. Progress calls
 * handleShopifyProductLoading, a value goes to ProductDataLoadedHandler and a failure goes to
 * ProductDataFailedHandler. Both handlers change the shared _uiState only while it is Content.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.usecase.GetShopifyProductDataBySkuUseCase

internal class ProductDataEventHandler(
    private val viewModel: FragranceRuntimeViewModel,
) : suspend (UseCaseEvent<GetShopifyProductDataBySkuUseCase.ProductDataResponse>) -> Unit {
    override suspend operator fun invoke(event: UseCaseEvent<GetShopifyProductDataBySkuUseCase.ProductDataResponse>) {
        event
            .onProgress { viewModel.handleShopifyProductLoading() }
            .onValue { ProductDataLoadedHandler(viewModel)(it) }
            .onFail { ProductDataFailedHandler(viewModel)(it) }
    }
}
