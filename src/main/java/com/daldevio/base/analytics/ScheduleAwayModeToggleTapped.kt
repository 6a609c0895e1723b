/*
 * Reports away-mode toggle taps, sending the new Boolean state under new_state.
 */
package com.daldevio.base.analytics

class ScheduleAwayModeToggleTapped(
    source: DefaultScreenViewedEvent,
    isToggled: Boolean,
) : DefaultButtonTappedEvent(
    source, customProperties = mapOf("new_state" to isToggled)
)
