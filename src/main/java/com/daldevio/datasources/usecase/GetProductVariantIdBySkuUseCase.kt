/*
 * On collection, emits a single response holding the variant id that the repository returns for
 * the requested SKU. The repository is resolved from the Koin scope with id userSessionId, and
 * @Factory gives each injection a new use case instance.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.ShopifyProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetProductVariantIdBySkuUseCase(
    @ScopeId(name = "userSessionId") private val repository: ShopifyProductRepository
) : FlowUseCase<GetProductVariantIdBySkuUseCase.SkuRequest, GetProductVariantIdBySkuUseCase.ProductVariantIdResponse>() {

    /**
     * No connectivity check comes before the repository call, so any failure it raises reaches the
     * collector unchanged.
     */
    override fun executeUseCase(requestValues: SkuRequest?): Flow<ProductVariantIdResponse> {
        return flow {
            withRequestValues(requestValues) { request ->
                emit(ProductVariantIdResponse(repository.getProductVariantIdBySku(request.sku)))
            }
        }
    }

    class SkuRequest(val sku: String) : UseCase.RequestValues
    class ProductVariantIdResponse(val productId: String) : UseCase.ResponseValues
}
