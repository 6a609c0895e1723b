/*
 * Base class for schedule screen views. It takes the flow before the screen name, the reverse of
 * the parent's order, and adds a "variant" property from scheduleVariant.
 */
package com.daldevio.base.analytics

abstract class ScheduleScreenEvent(
    flow: AnalyticsAppFlow,
    screenName: String,
    scheduleVariant: ScheduleVariantEvent
) : DefaultScreenViewedEvent(
    screenName,
    flow,
    mapOf("variant" to scheduleVariant.variant)
)
