/*
 * Chooses an unsubscribe action from the sheet and passes it to the view model, together with the
 * sheet's order, address, shipping date and frequency.
 */
package com.daldevio.devicecontrol.immersive

import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel

internal suspend inline fun initializeUnsubscribe(
    sheet: FragranceControlSheetType.Unsubscribe,
    unsubscribeViewModel: UnsubscribeOrderViewModel,
) {
    // A single order is cancelled; otherwise the whole subscription is ended
    val action = if (sheet.subscriptions.size == 1) {
        // With exactly one subscription, a cancel action is built with false as its second
        // argument.
        UnsubscribeOrderAction.CancelOrder(sheet.subscriptionToCancel, false)
    } else {
        // Zero subscriptions, or two or more, take this branch.
        UnsubscribeOrderAction.Unsubscribe(sheet.subscriptionToCancel)
    }

    unsubscribeViewModel.initialize(
        orderId = sheet.orderId,
        addressId = sheet.addressId,
        currentShippingDate = sheet.shippingDate,
        frequency = sheet.orderFrequency,
        unsubscribeAction = action,
    )
}
