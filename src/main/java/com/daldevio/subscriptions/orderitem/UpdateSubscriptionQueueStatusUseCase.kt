/*
 * Wraps one repository call in a flow: the request's subscription id and queued flag go to the
 * repository from the userSessionId scope, and its boolean result is emitted as a response.
 */
package com.daldevio.subscriptions.orderitem

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

// Updates the queue status of a subscription and emits the repository's result
@Factory
class UpdateSubscriptionQueueStatusUseCase(
    @ScopeId(name = "userSessionId")
    private val repository: SubscriptionRepository, ) :
    FlowUseCase<UpdateSubscriptionQueueStatusUseCase.QueueStatusRequest, UpdateSubscriptionQueueStatusUseCase.QueueStatusResponse>() {

    /**
     * The repository call sits inside the flow builder, so nothing runs until the returned flow is
     * collected.
     */
    override fun executeUseCase(requestValues: QueueStatusRequest?): Flow<QueueStatusResponse> =
        flow {
            // The lambda parameter shadows the nullable argument and is used as non-null.
            withRequestValues(requestValues) { requestValues ->
                val result = repository.updateSubscriptionQueueStatus(
                    requestValues.subscriptionId,
                    requestValues.queued
                )
                // The repository's boolean passes through unchanged, so false is emitted as a
                // response.
                emit(QueueStatusResponse(success = result))
            }
        }

    class QueueStatusRequest(
        val subscriptionId: String,
        val queued: Boolean
    ) : UseCase.RequestValues

    class QueueStatusResponse(
        val success: Boolean
    ) : UseCase.ResponseValues
}
