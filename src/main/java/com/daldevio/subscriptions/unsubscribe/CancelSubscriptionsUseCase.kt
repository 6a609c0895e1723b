/*
 * Cancels a batch of subscriptions through the session-scoped repository and reports the outcome
 * in one emitted response, with successful ids listed in order and failed ids mapped to their
 * exceptions.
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
class CancelSubscriptionsUseCase(
    @ScopeId(name = "userSessionId")
    private val repository: SubscriptionRepository
) : FlowUseCase<CancelSubscriptionsUseCase.CancelRequest, CancelSubscriptionsUseCase.CancelResponse>() {

    override fun executeUseCase(requestValues: CancelRequest?): Flow<CancelResponse> = flow {
        withRequestValues(requestValues) { request ->
            val unsubscribed = mutableListOf<String>()
            val failures = mutableMapOf<String, Exception>()
            // Each id is tried on its own, so one failure does not stop the rest. A duplicate id
            // is tried again, and its failure entry keeps the last exception.
            request.subscriptionIds.forEach { id ->
                try {
                    repository.cancelSubscription(id)
                    unsubscribed += id
                } catch (e: Exception) {
                    failures[id] = e
                }
            }
            // Emits once after the loop. For ids [a, b] where b throws, this gives unsubscribed
            // [a] and failures {b}. An empty collection gives two empty results.
            emit(CancelResponse(unsubscribed, failures))
        }
    }

    class CancelRequest(val subscriptionIds: Collection<String>) : UseCase.RequestValues

    class CancelResponse(
        val unsubscribed: List<String>,
        val failures: Map<String, Exception>
    ) : UseCase.ResponseValues
}
