package com.daldevio.awaymode.locationsetup

import unnamed.Dismissed

internal class CancelAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : () -> Unit {

    /**
     * Cancelling sends Dismissed, which is distinct from the Back event.
     */
    override fun invoke() {
        onEvent(Dismissed)
    }
}
