/*
 * A callback that fetches the UI state's optionalAction each time it is invoked and runs it; a
 * null action makes the callback a no-op.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import unnamed.FragranceSetupWallUiState

class OptionalCallbackInvoker(
    private val uiData: FragranceSetupWallUiState
) : () -> Unit {
    override fun invoke() {
        uiData.optionalAction()?.invoke()
    }
}
