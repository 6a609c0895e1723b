package com.daldevio.awaymode.locationsetup

import unnamed.Back

internal class BackAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : () -> Unit {

    /**
     * Sends Back, which is separate from Dismissed sent by CancelAction.
     */
    override fun invoke() {
        onEvent(Back)
    }
}
