/*
 * Fetches Shopify product data for one SKU and returns it as a single-response flow. Each
 * collection of the cold flow first asks the subscription repository whether the customer has a
 * grandfathered discount. It then passes that flag, the SKU and the shop context to the product
 * repository, and emits the result wrapped in a response.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetShopifyProductDataBySkuUseCase(
    @ScopeId(name = "userSessionId") private val repository: ShopifyProductRepository,
    @ScopeId(name = "userSessionId") private val subscriptionRepository: SubscriptionRepository,
) : FlowUseCase<GetShopifyProductDataBySkuUseCase.SkuRequestValues, GetShopifyProductDataBySkuUseCase.ProductDataResponse>() {

    /**
     * Nothing runs until the returned flow is collected, and collecting it twice repeats both
     * repository calls.
     */
    override fun executeUseCase(requestValues: SkuRequestValues?): Flow<ProductDataResponse> {
        return flow {
            withRequestValues(requestValues) { values ->
                val product = repository.fetchProductDataBySku(
                    values.sku,
                    values.shopifyContext,
                    subscriptionRepository.checkIfCustomerHasGrandfatheredDiscount()
                )
                // A null product is still emitted inside the response, so collectors must check
                // data rather than expect the flow to stay empty.
                emit(ProductDataResponse(product))
            }
        }
    }

    class SkuRequestValues(val sku: String, val shopifyContext: ShopifyContext) : UseCase.RequestValues
    class ProductDataResponse(val data: ShopifyProductData?) : UseCase.ResponseValues
}
