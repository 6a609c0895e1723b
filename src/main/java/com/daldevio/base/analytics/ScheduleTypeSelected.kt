/*
 * Builds the "Schedule Type Selected" event, which reports the chosen type and the schedules
 * variant as their serialized strings.
 */
package com.daldevio.base.analytics

class ScheduleTypeSelected(
    deviceId: String? = "",
    variant: SchedulesVariant,
    type: ScheduleType,
    appFlow: AnalyticsAppFlow
) : DefaultAppEvent(
    eventName = "Schedule Type Selected",
    deviceId = deviceId,
    flow = appFlow,
    properties = mapOf(
        "type" to type.serializedName,
        "variant" to variant.serializedName
    )
)
