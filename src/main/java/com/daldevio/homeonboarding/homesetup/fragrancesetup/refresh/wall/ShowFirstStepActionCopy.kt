/*
 * A callback that sends OnShowSkipBayConfirmationDialog to the view model each time it is invoked.
 * It holds only the model and checks nothing.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

class ShowFirstStepActionCopy(
    private val model: FragranceSetupMainWallViewModel
) : () -> Unit {
    override fun invoke() {
        model.setFragranceSetupScreenUIEvent(
            FragranceSetupScreenUIEvent.OnShowSkipBayConfirmationDialog
        )
    }
}
