/*
 * Builds the save action for the schedule setup screen: it clears focus, passes the schedule to
 * onSave, then reports a SaveScheduleTapped analytics event.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager
import com.daldevio.base.analytics.SaveScheduleTapped
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent

class SaveScheduleClick(
    private val focusManager : FocusManager,
    private val onSave: (ScheduleSetupEntity) -> Unit,
    private val state : ScheduleSetupUiState.ContentState,
    private val onEvent: (SaveScheduleTapped) -> Unit,
    private val screenEvent : ScheduleScreenEvent,
    private val name: String,
) : () -> Unit{
    override fun invoke() {
        // Focus is cleared before saving, so any focused input gives up focus first.
        focusManager.clearFocus()
        // The entity comes from the state captured at construction, so a stale instance saves the
        // schedule as it was then.
        onSave(state.scheduleSetupEntity)
        onEvent(SaveScheduleTapped(
            screenEvent,
            name,
            ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1)
        )
    }
}
