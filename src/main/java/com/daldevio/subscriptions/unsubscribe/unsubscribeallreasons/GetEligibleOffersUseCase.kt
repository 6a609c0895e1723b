/*
 * Loads the offers a user can get after choosing a secondary cancellation reason, and publishes
 * them through a cold flow. Collecting the flow passes the request through withRequestValues. It
 * then asks the SubscriptionRepository from the "userSessionId" Koin scope for offers keyed by the
 * reason id, and emits one response.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.datasources.repositories.SubscriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Returns the eligible offers for the given [GetEligibleOffersRequest.secondaryCancellationReasonId].
 */
@Factory
class GetEligibleOffersUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository,
) : FlowUseCase<GetEligibleOffersUseCase.GetEligibleOffersRequest, GetEligibleOffersUseCase.GetEligibleOffersResponse>() {

    class GetEligibleOffersRequest(
        val secondaryCancellationReasonId: String,
    ) : UseCase.RequestValues

    /**
     * The list may be empty.
     */
    class GetEligibleOffersResponse(
        val eligibleOffers: List<EligibleOffer>,
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: GetEligibleOffersRequest?): Flow<GetEligibleOffersResponse> = flow {
        // The parameter is nullable, so the repository is only called from inside this block
        // rather than by reading requestValues directly.
        withRequestValues(requestValues) { request ->
            val eligibleOffersWithPlans = repository.getEligibleOffers(request.secondaryCancellationReasonId)
            // orEmpty turns a null repository result into an empty list, so a reason with no
            // offers yields eligibleOffers of size 0 instead of null.
            emit(GetEligibleOffersResponse(eligibleOffersWithPlans.orEmpty()))
        }
    }
}
