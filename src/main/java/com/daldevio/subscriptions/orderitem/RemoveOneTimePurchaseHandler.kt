package com.daldevio.subscriptions.orderitem

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.usecase.RemoveOneTimePurchaseUseCase

/**
 * Handles one-time purchase removal events.
 *
 * This handler manages the results of removing a one-time purchase:
 * - Progress state during removal
 * - Success state
 * - Failure state for the given purchase
 */
internal class RemoveOneTimePurchaseHandler(
    private val model: ManageOrderItemViewModel,
    private val purchaseId: String
) {
    /**
     * Progress, value and failure handlers are chained on the same event. The failure handler is
     * built from purchaseId, so a failed removal is tied to this purchase.
     */
    suspend fun invoke(event: UseCaseEvent<RemoveOneTimePurchaseUseCase.Response>) {
        event
            .onProgress(model.removeOneTimePurchaseProgress)
            .onValue(model.removeOneTimePurchaseValue)
            .onFail(model.removeOneTimePurchaseFailure(purchaseId))
    }
}
