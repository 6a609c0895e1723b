/*
 * Builds the "Schedule State Changed" analytics event from a schedule's state, bay, variant, name,
 * days and times, passing the device id and flow to the base event.
 */
package com.daldevio.base.analytics

/**
 * fragranceCode is sent under the "variant_sku" key, the enums enter the map as their serialized
 * strings or bay index, and deviceId defaults to an empty string rather than null.
 */
class ScheduleStateChanged(
                           deviceId: String? = "",
                           scheduleState: ScheduleState,
                           bayType: DeviceBayType,
                           variant: SchedulesVariant,
                           scheduleName: String,
                           days: List<String>,
                           startTime: String,
                           endTime: String,
                           fragranceName: String,
                           fragranceCode: String,
                           flow: AnalyticsAppFlow

) : DefaultAppEvent(
    eventName = "Schedule State Changed",
    deviceId = deviceId,
    flow = flow,
    properties = mapOf(
        "variant_sku" to fragranceCode,
        "name" to scheduleName,
        "fragrance_name" to fragranceName,
        "start" to startTime,
        "end" to endTime,
        "days" to days,
        "bay" to bayType.bayIndex,
        "state" to scheduleState.serializedName,
        "variant" to variant.serializedName
    )
)
