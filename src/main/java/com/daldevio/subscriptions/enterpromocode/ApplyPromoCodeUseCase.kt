/*
 * Applies a promo code to an address through the subscription repository and exposes the result as
 * a flow. The flow emits one empty Response after the repository call returns. If the call throws,
 * nothing is emitted and the exception reaches the collector.
 */
package com.daldevio.subscriptions.enterpromocode

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Koin builds a new instance for each injection and takes the repository from the scope whose id
 * is userSessionId.
 */
@Factory
class ApplyPromoCodeUseCase(
    @param:ScopeId(name = "userSessionId") private val repository: SubscriptionRepository,
) : FlowUseCase<ApplyPromoCodeUseCase.Request, ApplyPromoCodeUseCase.Response>() {

    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        return flow {
            withRequestValues(requestValues) { request ->
                repository.applyPromoCode(request.code, request.addressId)
                // The Response carries no data, so receiving it is the only success signal.
                emit(Response())
            }
        }
    }

    class Request(
        val code: String,
        val addressId: String
    ) : UseCase.RequestValues

    class Response : UseCase.ResponseValues
}
