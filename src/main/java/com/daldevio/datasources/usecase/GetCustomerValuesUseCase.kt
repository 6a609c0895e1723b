/*
 * Turns one read of customer values into a flow. Each collection calls the session-scoped
 * subscription repository once and emits one response that wraps the result.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.CustomerValuesDataModel
import com.daldevio.datasources.repositories.SubscriptionRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
data class GetCustomerValuesUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository
) : FlowUseCase<GetCustomerValuesUseCase.CustomerValuesRequest, GetCustomerValuesUseCase.CustomerValuesResponse>() {
    abstract class CustomerValuesRequest : UseCase.RequestValues

    data class CustomerValuesResponse(val customerValues: CustomerValuesDataModel) : UseCase.ResponseValues {
        override fun toString(): String = "ResponseValue(customerValues=$customerValues)"
    }

    /**
     * The request is never read, so a null argument works. Nothing runs until the flow is
     * collected, and an exception from the repository call goes out through the flow.
     */
    override fun executeUseCase(requestValues: CustomerValuesRequest?): Flow<CustomerValuesResponse> =
        flow {
            val customerValues = repository.getCustomerValues()
            emit(CustomerValuesResponse(customerValues))
        }
}
