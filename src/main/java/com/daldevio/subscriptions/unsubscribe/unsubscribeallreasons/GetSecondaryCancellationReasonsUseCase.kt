/*
 * Loads the secondary cancellation reasons that belong to one primary reason and emits them as a
 * single response through a cold flow. The primary reason id from the request is the only input.
 * The list comes from the SubscriptionRepository in the "userSessionId" Koin scope and is passed
 * on unchanged, so its order and contents are whatever the repository returns.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.datasources.repositories.SubscriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Returns the secondary cancellation reasons wrapped in [GetSecondaryCancellationReasonsResponse].
 */
@Factory
class GetSecondaryCancellationReasonsUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository,
) : FlowUseCase<GetSecondaryCancellationReasonsUseCase.GetSecondaryCancellationReasonsRequest, GetSecondaryCancellationReasonsUseCase.GetSecondaryCancellationReasonsResponse>() {

    class GetSecondaryCancellationReasonsRequest(
        val primaryCancellationReasonId: String,
    ) : UseCase.RequestValues

    class GetSecondaryCancellationReasonsResponse(
        val reasons: List<CancellationReasonDataModel>,
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: GetSecondaryCancellationReasonsRequest?): Flow<GetSecondaryCancellationReasonsResponse> = flow {
        // The id is read through withRequestValues because the request parameter is nullable.
        withRequestValues(requestValues) { request ->
            val eligiblePlans = repository.getSecondaryCancellationReasons(request.primaryCancellationReasonId)
            emit(GetSecondaryCancellationReasonsResponse(eligiblePlans))
        }
    }
}
