/*
 * Shares schedule screen reporting across the schedule events.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Takes flow before screenName, the reverse of DefaultScreenViewedEvent, and always sends the
 * variant's display string under "variant".
 */
abstract class ScheduleScreenEvent(flow: AnalyticsAppFlow, screenName: String, scheduleVariant: ScheduleVariantEvent) :  DefaultScreenViewedEvent(
    screenName = screenName,
    flow = flow,
    customProperties = mapOf("variant" to scheduleVariant.variant)
)
