/*
 * When invoked, initializes the ship-now view model with the subscription carried by the given
 * sheet.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.subscriptions.shipnow.ShipNowViewModel

internal class ShipNowInitializer(
    private val viewModel: ShipNowViewModel,
    private val sheet: FragranceControlSheetType.ShipNowSheet,
) {
    operator fun invoke() {
        viewModel.initialize(sheet.subscription)
    }
}
