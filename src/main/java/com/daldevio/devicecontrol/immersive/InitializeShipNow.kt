package com.daldevio.devicecontrol.immersive

import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.subscriptions.shipnow.ShipNowViewModel

internal suspend inline fun initializeShipNow(
    shipNowViewModel: ShipNowViewModel,
    sheet: FragranceControlSheetType.ShipOrderNow,
) {
    // Passes the sheet's order id to the view model unchanged.
    shipNowViewModel.initialize(sheet.orderId)
}
