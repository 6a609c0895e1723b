package com.daldevio.subscriptions.orderitem

import com.daldevio.base.logging.e
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.usecase.UpdateSubscriptionUseCase

import unnamed.x3l

/**
 * Handles subscription update results with success/failure processing.
 *
 * This handler manages the results of subscription update operations:
 * - Success state by emitting an update event with the new quantity
 * - Failure state with logging
 */
internal class UpdateSubscriptionResultHandler(
    private val model: ManageOrderItemViewModel,
    private val quantity: Int,
    private val purchase: Purchase
) {

    suspend operator fun invoke(event: UseCaseEvent<UpdateSubscriptionUseCase.Response>) {
        // On failure the error is only logged and no event is emitted, so observers of
        // _onUpdateEvent get nothing for a failed update.
        event
            .onValue {
                // The quantity comes from construction, not from the response, so the state
                // carries the requested value.
                model._onUpdateEvent.emit(ManageOrderItemEvent.LocationRangeState(quantity = quantity))
            }
            .onFail { error ->
                x3l.a.e(
                    model,
                    "Error when updating a subscription",
                    error,
                    "updateSubscription",
                    mapOf(
                        "failed_subscription_ids" to purchase.id
                    )
                )
            }
    }
}
