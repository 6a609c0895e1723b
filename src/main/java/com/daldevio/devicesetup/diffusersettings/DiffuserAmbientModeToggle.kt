/*
 * Wraps the settings view model as a Boolean callback, passing each ambient-mode switch value
 * straight to it.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel

private class DiffuserAmbientModeToggle(
    private val viewModel: DiffuserSettingsViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.toggleAmbientMode(enabled)
    }
}
