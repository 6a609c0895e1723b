package com.daldevio.devicecontrol.immersive

import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel

/**
 * Chooses the unsubscribe action from the sheet, then initializes the view model with it.
 */
internal suspend inline fun initializeUnsubscribe(
    sheet: FragranceControlSheetType.BayConfigSelection,
    unsubscribeViewModel: UnsubscribeOrderViewModel,
) {
    // A single order is cancelled; otherwise the whole subscription is ended
    val action = if (sheet.orders.size == 1) {
        UnsubscribeOrderAction.CancelOrder(sheet.subscription, false)
    } else {
        UnsubscribeOrderAction.Unsubscribe(sheet.subscription)
    }

    unsubscribeViewModel.initialize(
        orderNumber = sheet.orderNumber,
        serialNumber = sheet.serialNumber,
        orderType = sheet.orderType,
        commercePath = sheet.commercePath,
        action = action,
    )
}
