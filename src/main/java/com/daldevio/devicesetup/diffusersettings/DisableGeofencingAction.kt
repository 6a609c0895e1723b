/*
 * Wraps the view model's disableGeofencingIfMissingPermissions in a no-argument function, the
 * shape observeDiffuser's second factory returns.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel

class DisableGeofencingAction(val viewModel: DiffuserSettingsViewModel): () -> Unit {
    override fun invoke() {
        viewModel.disableGeofencingIfMissingPermissions()
    }
}
