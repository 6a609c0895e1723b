/*
 * Fetches every primary cancellation reason from the SubscriptionRepository in the "userSessionId"
 * Koin scope and emits it once as a cold flow. Nothing is fetched until the flow is collected, and
 * each new collection repeats the repository call.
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
 * Returns the primary cancellation reasons wrapped in [GetPrimaryCancellationReasonsResponse].
 */
@Factory
class GetPrimaryCancellationReasonsUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository,
) : FlowUseCase<GetPrimaryCancellationReasonsUseCase.GetPrimaryCancellationReasonsRequest, GetPrimaryCancellationReasonsUseCase.GetPrimaryCancellationReasonsResponse>() {

    /**
     * Has no members and cannot be instantiated directly, so passing null is enough;
     * executeUseCase never reads it.
     */
    abstract class GetPrimaryCancellationReasonsRequest : UseCase.RequestValues

    class GetPrimaryCancellationReasonsResponse(
        val reasons: List<CancellationReasonDataModel>,
    ) : UseCase.ResponseValues

    // The request values are not used; all primary reasons are loaded.
    override fun executeUseCase(requestValues: GetPrimaryCancellationReasonsRequest?): Flow<GetPrimaryCancellationReasonsResponse> = flow {
        // If this call throws, the exception reaches the collector and no response is emitted.
        val reasons = repository.getPrimaryCancellationReasons()
        emit(GetPrimaryCancellationReasonsResponse(reasons))
    }
}
