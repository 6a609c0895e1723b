/*
 * Sends EditLocation for the location held by the state captured at construction.
 */
package com.daldevio.awaymode.locationsetup

import unnamed.EditLocation

internal class EditLocationAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
    private val state: AwayModeLocationSetupState
) : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException when that state is not LocationSaveState.
        onEvent(
            EditLocation(
                (state as AwayModeLocationSetupState.LocationSaveState).location
            )
        )
    }
}
