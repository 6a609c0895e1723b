/*
 * Wraps a light-settings callback for the schedule setup screen. Each call clears Compose focus,
 * forwards the new settings, and then records a ScheduleLightToggleTapped analytics event. That
 * event is built from the constructor's event and the new isActive flag.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager
import com.daldevio.base.analytics.ScheduleLightToggleTapped
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

class ClearFocusAndTrackLightToggle(
    private val focusManager: FocusManager,
    private val onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    private val trackLightToggle: (ScheduleLightToggleTapped) -> Unit,
    private val event: ScheduleScreenEvent
) : (DiffuserLightSettings) -> Unit {
    override fun invoke(settings: DiffuserLightSettings) {
        onLightSettingsSelected(settings)
    }

    private fun onLightSettingsSelected(
        newLightSettings: DiffuserLightSettings
    ){
        focusManager.clearFocus()
        onLightSettingsChanged(newLightSettings)
        // Tracking runs on every invocation, not only when isActive flips, so any settings change
        // routed here is logged as a toggle tap with the fixed INTUITIVE_SCHEDULES_V1 variant.
        trackLightToggle(
            ScheduleLightToggleTapped(
                event,
                isActive = newLightSettings.isActive,
                variant = ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1
            )
        )
    }
}
