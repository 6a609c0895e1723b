/*
 * Moves a subscription order's shipping date. The order id, the current shipping date-time and the
 * new calendar date go to the subscription repository, and one empty response is then emitted as a
 * completion signal. The work sits inside a cold flow, so nothing reaches the repository until the
 * returned flow is collected. Koin creates a new instance for each request and resolves the
 * repository from the userSessionId scope.
 */
package com.daldevio.subscriptions.rescheduleorder

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import java.time.LocalDate
import java.time.LocalDateTime

@Factory
class UpdateShippingDateUseCase(
    @ScopeId(name = "userSessionId") private val repository: SubscriptionRepository
) : FlowUseCase<UpdateShippingDateUseCase.UpdateShippingDateRequest, UpdateShippingDateUseCase.UpdateShippingDateResponse>() {

    class UpdateShippingDateRequest(
        val orderId: String,
        val oldShippingDate: LocalDateTime,
        val newShippingDate: LocalDate
    ) : UseCase.RequestValues

    class UpdateShippingDateResponse : UseCase.ResponseValues

    override fun executeUseCase(
        requestValues: UpdateShippingDateRequest?
    ): Flow<UpdateShippingDateResponse> {
        return flow {
            withRequestValues(requestValues) { request ->
                repository.updateShippingDate(
                    request.orderId,
                    request.oldShippingDate,
                    request.newShippingDate
                )
                // This is reached only after the repository call returns; if that call throws, the
                // flow fails and no response is emitted.
                emit(UpdateShippingDateResponse())
            }
        }
    }
}
