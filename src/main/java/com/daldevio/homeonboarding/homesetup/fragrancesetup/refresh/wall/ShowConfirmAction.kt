/*
 * A callback that tells the view model to emit OnKnownScanFragranceVialClicked each time it is
 * invoked. It has no checks and no state beyond the model.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

class ShowConfirmAction(
    private val model: FragranceSetupMainWallViewModel
) : () -> Unit {
    override fun invoke() {
        model.setFragranceSetupScreenUIEvent(
            FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked
        )
    }
}
