/*
 * Removes a promo code from an order through the session-scoped subscription repository inside a
 * cold flow, then emits one empty response to signal that the removal finished.
 */
package com.daldevio.subscriptions.enterpromocode

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class RemovePromoCodeUseCase(@ScopeId(name = "userSessionId") private val repository: SubscriptionRepository) :
    FlowUseCase<RemovePromoCodeUseCase.RemovePromoCodeRequest, RemovePromoCodeUseCase.RemovePromoCodeResponse>() {
    override fun executeUseCase(requestValues: RemovePromoCodeRequest?): Flow<RemovePromoCodeResponse> {
        return flow {
            withRequestValues(requestValues) {
                // The address id goes first and the order id second, the reverse of the request's
                // constructor order. The emit below runs only after this call returns, so a thrown
                // error means nothing is emitted.
                repository.removePromoCode(it.addressId, it.orderId)
                emit(RemovePromoCodeResponse())
            }
        }
    }

    class RemovePromoCodeRequest(val orderId: String, val addressId: String) : UseCase.RequestValues
    class RemovePromoCodeResponse : UseCase.ResponseValues
}
