/*
 * Watches the picker's HSV state and pushes color changes back as new light settings. Reads inside
 * snapshotFlow are tracked, so each state change emits a value, and debounce(300) lets a value
 * through only after 300 ms pass without another one. While the user drags, only the settled color
 * goes out, and the function stays suspended for as long as the caller's coroutine runs.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import com.godaddy.android.colorpicker.HsvColor
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

import unnamed.HsvColorConverter

internal suspend fun syncLightColor(
    hsvColorState: MutableState<HsvColor>,
    lightColor: Int,
    onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    lightSettings: DiffuserLightSettings,
) {
    snapshotFlow { getPickerColor(hsvColorState) }
        .debounce(300)
        .collectLatest { simpleColor ->
            val syncedColor = HsvColorConverter.toColorInt(simpleColor)
            // A converted color equal to the current lightColor sends nothing, so an unchanged
            // color makes no update.
            if (syncedColor != lightColor) {
                onLightSettingsChanged(lightSettings.copy(color = syncedColor))
            }
        }
}
