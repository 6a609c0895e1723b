package com.daldevio.devicecontrol.immersive

import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.subscriptions.shipnow.ShipNowViewModel

internal suspend inline fun initializeShipNow(
    shipNowViewModel: ShipNowViewModel,
    sheet: FragranceControlSheetType.ShipNowSheet,
) {
    // Passes the sheet's ship-now arguments to the view model unchanged.
    shipNowViewModel.initialize(sheet.shipNowArgs)
}
