/*
 * Sets up the unsubscribe view model from a bay configuration sheet, choosing the action by how
 * many orders that sheet holds.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel

internal class UnsubscribeInitializer(
    private val sheet: FragranceControlSheetType.BayConfigSelection,
    private val viewModel: UnsubscribeOrderViewModel,
) {
    operator fun invoke() {
        // With a single order only that order is cancelled, otherwise the subscription ends
        val unsubscribeOrderAction = if (sheet.orders.size == 1) {
            // Only a size of exactly one gives CancelOrder, with false as its second argument; an
            // empty list or two or more orders gives Unsubscribe.
            UnsubscribeOrderAction.CancelOrder(
                sheet.subscriptionId,
                false
            )
        } else {
            UnsubscribeOrderAction.Unsubscribe(
                sheet.subscriptionId
            )
        }

        viewModel.initialize(
            sheet.currentOrder,
            sheet.pendingOrder,
            sheet.subscriptions,
            sheet.bayNumbers,
            unsubscribeOrderAction
        )
    }
}
