/*
 * Adapts startDiffuserObservation into a (String) -> Unit, the shape observeDiffuser expects its
 * first factory to return.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel

class StartDiffuserObservationAction(val viewModel: DiffuserSettingsViewModel): (String) -> Unit {
    override fun invoke(diffuserId: String) {
        viewModel.startDiffuserObservation(diffuserId)
    }
}
