/*
 * Creates a subscription for one product variant and order through the session-scoped subscription
 * repository, then emits whether it succeeded as a one-element flow. The response carries only the
 * boolean that createSubscription returns.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class CreateSubscriptionUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository
): FlowUseCase<CreateSubscriptionUseCase.SubscriptionRequest, CreateSubscriptionUseCase.SubscriptionResponse>() {
    override fun executeUseCase(requestValues: SubscriptionRequest?): Flow<SubscriptionResponse> = flow {
        withRequestValues(requestValues) {
            // The repository call sits inside the flow builder, so no subscription request is made
            // until the flow is collected.
            emit(SubscriptionResponse(repository.createSubscription(it.productId, it.productVariantId, it.order)))
        }
    }
    class SubscriptionRequest(
        val productId: String,
        val productVariantId: String,
        val order: Order
    ): UseCase.RequestValues
    class SubscriptionResponse(val subscribed: Boolean): UseCase.ResponseValues
}
