/*
 * Function object that forwards each DiffuserLightSettings it receives to the view model's
 * updateLightSettings, usable as a (DiffuserLightSettings) -> Unit callback.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

private class UpdateLightSettingsReference(private val viewModel: ISScheduleSetupViewModel) :
    Function1<DiffuserLightSettings, Unit> {
    override fun invoke(p1: DiffuserLightSettings) {
        viewModel.updateLightSettings(p1)
    }
}
