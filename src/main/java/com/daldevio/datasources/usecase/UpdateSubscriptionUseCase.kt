/*
 * Passes a purchase, with an optional quantity and source, to the subscription repository and
 * emits one response that carries the repository's Boolean result.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.repositories.SubscriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class UpdateSubscriptionUseCase constructor(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository,
) : FlowUseCase<UpdateSubscriptionUseCase.UpdateSubscriptionRequest, UpdateSubscriptionUseCase.UpdateSubscriptionResponse>() {

    class UpdateSubscriptionRequest(
        val purchase: Purchase,
        val quantity: Int? = null,
        val source: String? = null,
    ) : UseCase.RequestValues

    class UpdateSubscriptionResponse(
        val success: Boolean
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: UpdateSubscriptionRequest?): Flow<UpdateSubscriptionResponse> =
        flow {
            withRequestValues(requestValues) { request ->
                val success = repository.updateSubscription(request.purchase, request.quantity, request.source)

                // A false result is emitted, not thrown, so callers must check success.
                emit(UpdateSubscriptionResponse(success))
            }
        }
}
