/*
 * Button-tap event for saving a schedule; it sends the schedule variant's variant value under the
 * key variant.
 */
package com.daldevio.base.analytics

class SaveScheduleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
    scheduleVariant: com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent,
) : DefaultButtonTappedEvent(
    source, buttonText, mapOf("variant" to scheduleVariant.variant)
)
