/*
 * Updates the shipping frequency of one order through the subscription repository and reports
 * success as a single empty response on a cold flow. The request carries the new weekly frequency
 * and the order id, and nothing runs until the flow is collected.
 */
package com.daldevio.subscriptions.subscriptionfrequency

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.datasources.repositories.SubscriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
internal class UpdateShippingFrequencyUseCase(
    @ScopeId(name = "userSessionId") internal val repository: SubscriptionRepository
) : FlowUseCase<UpdateShippingFrequencyUseCase.UpdateFrequencyRequest,
        UpdateShippingFrequencyUseCase.UpdateFrequencyResponse>() {

    override fun executeUseCase(requestValues: UpdateFrequencyRequest?): Flow<UpdateFrequencyResponse> = flow {
        withRequestValues(requestValues) {
            repository.updateShippingFrequency(it.frequency, it.orderId)
            // The response is emitted only after the repository call returns, so if the update
            // throws, the flow ends with that error and no response.
            emit(UpdateFrequencyResponse())
        }
    }

    internal class UpdateFrequencyRequest(val frequency: WeeklyOrderFrequency, val orderId: String) : UseCase.RequestValues
    internal class UpdateFrequencyResponse : UseCase.ResponseValues
}
