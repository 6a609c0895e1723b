/*
 * Wraps a pause-toggle callback so that each toggle first logs a PauseScheduleToggleTapped event
 * through the view model. The event carries the screen event, the new paused flag and the
 * intuitive-schedules V1 variant.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.PauseScheduleToggleTapped
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent

internal class PauseToggleLogger(
    private val vm: SchedulesOverviewViewModel,
    private val screenEvent: DefaultScreenViewedEvent,
    private val callback: (ScheduleItem, Boolean) -> Unit,
) : (ScheduleItem, Boolean) -> Unit {
    override fun invoke(schedule: ScheduleItem, isPaused: Boolean) {
        vm.logEvent(
            PauseScheduleToggleTapped(
                screenViewedEvent = screenEvent,
                isPaused = isPaused,
                variant = ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
            )
        )
        // The callback is forwarded only after logging, so the event is recorded even if callback
        // throws.
        callback(schedule, isPaused)
    }
}
