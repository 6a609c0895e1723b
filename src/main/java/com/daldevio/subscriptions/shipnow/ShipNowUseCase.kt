/*
 * Asks the subscription repository to ship an order immediately, then emits one empty response
 * when the call returns. Because the call sits in a cold flow, the block runs again each time the
 * returned flow is collected. The repository is resolved from the userSessionId scope, and Koin
 * creates a fresh use case for each request.
 */
package com.daldevio.subscriptions.shipnow

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ShipNowUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository
) : FlowUseCase<ShipNowUseCase.ShipNowRequest, ShipNowUseCase.ShipNowResponse>() {

    class ShipNowRequest(val orderId: String) : UseCase.RequestValues
    class ShipNowResponse : UseCase.ResponseValues

    override fun executeUseCase(requestValues: ShipNowRequest?): Flow<ShipNowResponse> {
        return flow {
            withRequestValues(requestValues) { request ->
                repository.shipNow(request.orderId)
                // Emitted only after shipNow returns; if that call throws, the flow ends without a
                // response.
                emit(ShipNowResponse())
            }
        }
    }
}
