/*
 * Turns a fragrance SKU into recommended products. The SKU is first resolved to a product id by
 * the variant lookup use case. The subscription repository, bound to the user session scope, is
 * then queried with a trimmed form of that id.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetFragranceRecommendationsUseCase(
    @ScopeId(name = "userSessionId")
    private val repository: SubscriptionRepository,
    private val getProductVariantIdBySkuUseCase: GetProductVariantIdBySkuUseCase
) : FlowUseCase<GetFragranceRecommendationsUseCase.FragranceRequest, GetFragranceRecommendationsUseCase.FragranceResponse>() {

    override fun executeUseCase(requestValues: FragranceRequest?): Flow<FragranceResponse> =
        channelFlow {
            withRequestValues(requestValues) {
                // Each result of the lookup is handled in turn, so a lookup that yields several
                // values sends several responses.
                getProductVariantIdBySkuUseCase.run(GetProductVariantIdBySkuUseCase.SkuRequest(it.fragranceSku)).collect {
                    it.onValue {
                        // Only the part of the id before the first "/" is sent to the repository
                        val sku = it.productId.substringBefore("/")
                        val response = repository.getFragranceRecommendations(sku)
                        send(FragranceResponse(response))
                    }
                }
            }
        }

    class FragranceRequest(val fragranceSku: String) : UseCase.RequestValues

    class FragranceResponse(val fragranceRecommendations: List<ShopifyProductData>) : UseCase.ResponseValues
}
