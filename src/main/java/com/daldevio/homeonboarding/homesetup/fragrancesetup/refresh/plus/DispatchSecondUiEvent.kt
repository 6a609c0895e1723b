/*
 * A no-argument function object, usable as a click handler; invoke only forwards to dispatch, so
 * both paths set OnKnownScanFragranceVialClicked as the view model's screen UI event.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

// Dispatches the scan-fragrance-vial UI event to the fragrance setup view model.
class DispatchSecondUiEvent(
    private val model: FragranceSetupMainWallViewModel
) : () -> Unit {
    override fun invoke() {
        dispatch()
    }

    fun dispatch() {
        model.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked)
    }
}
