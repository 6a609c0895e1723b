/*
 * Cancels one order through the subscription repository and reports success with one empty
 * response on a cold flow, so the cancel call runs only when the flow is collected. The repository
 * is resolved from the user session scope.
 */
package com.daldevio.subscriptions.unsubscribe

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
internal class CancelOrderUseCase(
    @ScopeId(name = "userSessionId") internal val repository: SubscriptionRepository) :
    FlowUseCase<CancelOrderUseCase.CancelOrderRequest, CancelOrderUseCase.CancelOrderResponse>() {

    override fun executeUseCase(requestValues: CancelOrderRequest?): Flow<CancelOrderResponse> = flow {
        withRequestValues(requestValues) {
            repository.cancelOrder(it.orderId, it.cancelReason, it.cancellationReason)
            // Emitted only after cancelOrder returns, so if it throws, the collector gets the
            // error instead of a response.
            emit(CancelOrderResponse())
        }
    }
    
    /**
     * cancelReason and cancellationReason may be null and are passed on unchanged.
     */
    class CancelOrderRequest(val orderId: String, val cancelReason: String?, val cancellationReason: String?) : UseCase.RequestValues
    class CancelOrderResponse : UseCase.ResponseValues
}
