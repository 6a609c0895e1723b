/*
 * Updates a subscription's shipping address through the repository tied to the userSessionId
 * scope, exposed as a cold flow that emits one empty response once the update call returns.
 */
package com.daldevio.subscriptions.editaddress

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class UpdateShippingAddressUseCase(
    @param:ScopeId(name = "userSessionId") private val repository: SubscriptionRepository
) : FlowUseCase<UpdateShippingAddressUseCase.UpdateShippingAddressRequest, UpdateShippingAddressUseCase.UpdateShippingAddressResponse>() {
    class UpdateShippingAddressRequest(
        val addressId: String,
        val address: ShippingAddress,
    ) : UseCase.RequestValues

    /**
     * Carries no data; its emission alone signals that the update finished.
     */
    class UpdateShippingAddressResponse : UseCase.ResponseValues

    override fun executeUseCase(requestValues: UpdateShippingAddressRequest?): Flow<UpdateShippingAddressResponse> =
        flow {
            // Nothing runs until the flow is collected; if updateShippingAddress throws, the emit
            // below is never reached, so no response is produced.
            withRequestValues(requestValues) { request ->
                repository.updateShippingAddress(
                    address = request.address,
                    addressId = request.addressId
                )
                emit(UpdateShippingAddressResponse())
            }
        }
}
