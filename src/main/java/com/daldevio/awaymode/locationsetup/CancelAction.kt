/*
 * Turns a no-argument callback into a Dismissed event sent to onEvent.
 */
package com.daldevio.awaymode.locationsetup

internal class CancelAction(
    private val onEvent: (AwayModeLocationSetupScreenEvent) -> Unit
) : () -> Unit {

    override fun invoke() {
        onEvent(Dismissed)
    }
}
