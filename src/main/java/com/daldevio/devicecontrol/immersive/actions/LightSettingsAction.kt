/*
 * Light-settings events: a complete settings value to apply, or a request to show or hide the
 * picker.
 */
package com.daldevio.devicecontrol.immersive.actions

import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

sealed interface LightSettingsAction : DiffuserControlAction {

    data class SettingsChanged(
        val settings: DiffuserLightSettings
    ) : LightSettingsAction

    data class ChangePickerVisibility(
        val isVisible: Boolean
    ) : LightSettingsAction
}
