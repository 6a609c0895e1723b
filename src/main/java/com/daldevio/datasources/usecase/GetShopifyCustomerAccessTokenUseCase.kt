/*
 * Turns each shop URL result from GetShopAndDeliveriesUrlUseCase into a customer access token
 * fetched from the repository with its deliveries URL, and streams the tokens as a flow; a failed
 * URL result ends the flow with that error.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.repositories.ShopifyProductRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetShopifyCustomerAccessTokenUseCase(
    @ScopeId(name = "userSessionId") private val repository: ShopifyProductRepository,
    private val getEcommerceUrlUseCase: GetShopAndDeliveriesUrlUseCase
) :
    FlowUseCase<GetShopifyCustomerAccessTokenUseCase.RequestParams, GetShopifyCustomerAccessTokenUseCase.AccessTokenResponse>() {

    abstract class RequestParams : UseCase.RequestValues

    class AccessTokenResponse(val accessToken: String) : UseCase.ResponseValues

    /**
     * requestValues is never read, so any value, including null, gives the same flow.
     */
    override fun executeUseCase(requestValues: RequestParams?): Flow<AccessTokenResponse> =
        channelFlow {
            // collectLatest cancels a token fetch still running when a newer URL result arrives.
            getEcommerceUrlUseCase.run().collectLatest {
                it.onValue {
                    // A missing token is emitted as an empty string
                    send(AccessTokenResponse(repository.getCustomerAccessToken(it.deliveriesUrl) ?: ""))
                }.onFail {
                    // Closes the channel with the error, and the rethrow stops collecting further
                    // URL results.
                    close(it)
                    throw it
                }
            }
        }
}
