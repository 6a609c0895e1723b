/*
 * Adapts stopDiffuserObservation into a no-argument function, the counterpart of the start
 * observation action.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel

class StopDiffuserObservationAction(val viewModel: DiffuserSettingsViewModel): () -> Unit {
    override fun invoke() {
        viewModel.stopDiffuserObservation()
    }
}
