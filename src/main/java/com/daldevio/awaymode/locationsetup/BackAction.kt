/*
 * Turns a no-argument callback into a Back event sent to onEvent.
 */
package com.daldevio.awaymode.locationsetup

internal class BackAction(
    private val onEvent: (AwayModeLocationSetupScreenEvent) -> Unit
) : () -> Unit {

    override fun invoke() {
        onEvent(Back)
    }
}
