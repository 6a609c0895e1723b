/*
 * A zero-argument callback that runs the UI state's mainAction only when flag, fixed at
 * construction, is false.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import unnamed.FragranceSetupWallUiState

class ConditionalCallbackInvoker(
    private val flag: Boolean,
    private val uiData: FragranceSetupWallUiState
) : () -> Unit {
    override fun invoke() {
        if (!flag) {
            uiData.mainAction().invoke()
        }
    }
}
