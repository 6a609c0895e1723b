/*
 * Turns a no-argument callback into a NoChange event sent to onEvent.
 */
package com.daldevio.awaymode.locationsetup

internal class ClearAction(
    private val onEvent: (AwayModeLocationSetupScreenEvent) -> Unit
) : () -> Unit {

    override fun invoke() {
        onEvent(NoChange)
    }
}
