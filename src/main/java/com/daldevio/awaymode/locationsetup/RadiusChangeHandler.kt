/*
 * Sends RadiusChanged only when the chosen radius differs from the state location's radius, and
 * sends NoChange otherwise.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.LocationRadius
import unnamed.NoChange
import unnamed.RadiusChanged

internal class RadiusChangeHandler(
    private val state: AwayModeLocationSetupState,
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : (LocationRadius) -> Unit {

    override fun invoke(radius: LocationRadius) {
        // Throws ClassCastException unless the captured state is LocationRangeState.
        val rangeState = state as AwayModeLocationSetupState.LocationRangeState
        val location = rangeState.location

        // The check uses equals. If location.radius is R1, choosing R1 sends NoChange and choosing
        // R2 sends RadiusChanged(R2, location).
        if (location.radius != radius) {
            onEvent(
                RadiusChanged(
                    radius,
                    location
                )
            )
        } else {
            onEvent(NoChange)
        }
    }
}
