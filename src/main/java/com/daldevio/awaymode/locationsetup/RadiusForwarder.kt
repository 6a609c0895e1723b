/*
 * Wraps each LocationRadius in RadiusSelected for onEvent, without comparing it to the current
 * radius as RadiusChangeHandler does.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.LocationRadius
import unnamed.RadiusSelected

internal class RadiusForwarder(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : (LocationRadius) -> Unit {

    override fun invoke(radius: LocationRadius) {
        onEvent(RadiusSelected(radius))
    }
}
