/*
 * Tap on the pause-schedule toggle, recording the toggle's new state and the schedule variant's
 * variant value; the button text defaults to empty.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent

class PauseScheduleToggleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
    isToggled: Boolean,
    scheduleVariant: ScheduleVariantEvent
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "new_state" to isToggled,
        "variant" to scheduleVariant.variant
    )
)
