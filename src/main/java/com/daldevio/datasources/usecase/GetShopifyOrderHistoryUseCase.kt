/*
 * Loads one page of the customer's order history by collecting access-token events, passing each
 * token with page size and cursor to the repository, and emitting the resulting page as a
 * response.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.shopify.ShopifyOrderHistoryPage
import com.daldevio.datasources.repositories.ShopifyProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetShopifyOrderHistoryUseCase(
    @ScopeId(name = "userSessionId") private val repository: ShopifyProductRepository,
    private val getShopifyCustomerAccessTokenUseCase: GetShopifyCustomerAccessTokenUseCase,
) : FlowUseCase<GetShopifyOrderHistoryUseCase.OrderHistoryRequest, GetShopifyOrderHistoryUseCase.OrderHistoryResponse>() {
    /**
     * channelFlow is needed because send runs inside the collectLatest block, which runs in a
     * child coroutine where a plain flow builder could not emit.
     */
    override fun executeUseCase(requestValues: OrderHistoryRequest?): Flow<OrderHistoryResponse> = channelFlow {
        // collectLatest cancels a load still in progress when a newer token event arrives.
        getShopifyCustomerAccessTokenUseCase.run().collectLatest { accessTokenEvent ->
            accessTokenEvent.onValue { accessToken ->
                val page = repository.loadOrderHistory(
                    requestValues?.pageSize ?: 5,
                    accessToken.accessToken,
                    requestValues?.cursor,
                )
                send(OrderHistoryResponse(page))
            }.onFail { error ->
                close(error)
                throw error
            }
        }
    }
    class OrderHistoryResponse(val orderPage: ShopifyOrderHistoryPage) : UseCase.ResponseValues
    class OrderHistoryRequest(val pageSize: Int = 5, val cursor: String? = null) : UseCase.RequestValues
}
