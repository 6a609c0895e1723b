/*
 * Records a one-time fragrance purchase through the session-scoped SubscriptionRepository and
 * exposes the Boolean outcome as a cold flow. The request bundles the product id, variant id and
 * Order. executeUseCase passes them to addOneTimePurchase in that order and wraps the result in
 * OneTimePurchaseResponse.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class OneTimePurchaseFragranceUseCase(@ScopeId(name = "userSessionId") private val repository: SubscriptionRepository) :
    FlowUseCase<OneTimePurchaseFragranceUseCase.OneTimePurchaseRequestValues, OneTimePurchaseFragranceUseCase.OneTimePurchaseResponse>() {

    override fun executeUseCase(requestValues: OneTimePurchaseRequestValues?): Flow<OneTimePurchaseResponse> =
        flow {
            withRequestValues(requestValues) {
                // The this@OneTimePurchaseFragranceUseCase label pins the repository to the use
                // case's own field inside the nested flow and lambda receivers.
                emit(
                    OneTimePurchaseResponse(
                        this@OneTimePurchaseFragranceUseCase.repository.addOneTimePurchase(
                            it.productId,
                            it.productVariantId,
                            it.order
                        )
                    )
                )
            }
        }

    /**
     * These are plain classes, not data classes, so they get no generated equals, hashCode or
     * toString.
     */
    class OneTimePurchaseRequestValues(
        val productId: String,
        val productVariantId: String,
        val order: Order
    ) : UseCase.RequestValues

    class OneTimePurchaseResponse(val purchased: Boolean) : UseCase.ResponseValues
}
