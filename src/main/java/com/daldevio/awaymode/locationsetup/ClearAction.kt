package com.daldevio.awaymode.locationsetup

import unnamed.NoChange

internal class ClearAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : () -> Unit {

    /**
     * Sends NoChange, the same event an unchanged radius produces; it carries no payload.
     */
    override fun invoke() {
        onEvent(NoChange)
    }
}
