/*
 * Binds a fixed schedule to a two-argument callback, giving a handler that takes only the paused
 * flag.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

internal class ToggleCallbackAdapter(
    private val callback: (ScheduleItem, Boolean) -> Unit,
    private val schedule: ScheduleItem,
) : (Boolean) -> Unit {
    override fun invoke(isPaused: Boolean) {
        callback(schedule, isPaused)
    }
}
