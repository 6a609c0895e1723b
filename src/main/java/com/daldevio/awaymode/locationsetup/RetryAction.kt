/*
 * Turns a no-argument callback into a Refresh event sent to onEvent.
 */
package com.daldevio.awaymode.locationsetup

import unnamed.Refresh

internal class RetryAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : () -> Unit {

    override fun invoke() {
        onEvent(Refresh)
    }
}
