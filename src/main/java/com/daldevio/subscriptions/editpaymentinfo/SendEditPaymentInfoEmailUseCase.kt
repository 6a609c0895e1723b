/*
 * Asks the subscription repository to send the payment-info edit email for one address. It wraps
 * the call in a cold flow that emits a single empty response once the call returns. Nothing runs
 * until the flow is collected.
 */
package com.daldevio.subscriptions.editpaymentinfo

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class SendEditPaymentInfoEmailUseCase(
    @param:ScopeId(name = "userSessionId")
    private val repository: SubscriptionRepository
) : FlowUseCase<SendEditPaymentInfoEmailUseCase.EditPaymentInfoEmailRequest, SendEditPaymentInfoEmailUseCase.EditPaymentInfoEmailResponse>() {

    override fun executeUseCase(requestValues: EditPaymentInfoEmailRequest?): Flow<EditPaymentInfoEmailResponse> {
        return flow {
            withRequestValues(requestValues) { request ->
                repository.sendEditPaymentInfoEmail(request.addressId)
                // Emitted only after the repository call returns, so an exception from that call
                // means no response is ever emitted.
                emit(EditPaymentInfoEmailResponse())
            }
        }
    }

    class EditPaymentInfoEmailRequest(val addressId: String) : UseCase.RequestValues
    /**
     * Carries no data; emitting it is the only signal that the send succeeded.
     */
    class EditPaymentInfoEmailResponse : UseCase.ResponseValues
}
