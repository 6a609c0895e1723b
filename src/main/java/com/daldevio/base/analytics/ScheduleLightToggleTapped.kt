/*
 * Reports light toggle taps in schedules, sending the new Boolean state as new_state and the
 * schedule variant's variant value as variant.
 */
package com.daldevio.base.analytics

class ScheduleLightToggleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
    isToggled: Boolean,
    scheduleVariant: com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
) : DefaultButtonTappedEvent(
    source, buttonText, mapOf("new_state" to isToggled, "variant" to scheduleVariant.variant)
)
