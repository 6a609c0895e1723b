/*
 * Reports a tapped prebuilt schedule with its name, start and end times, days and variant. Times
 * go out as the given strings, days as the list itself, and the variant as its serialized name.
 */
package com.daldevio.base.analytics

class PrebuiltScheduleClicked(
    deviceId: String? = "",
    variant: SchedulesVariant,
    days: List<String>,
    startTime: String,
    endTime: String,
    name: String,
    appFlow: AnalyticsAppFlow
) : DefaultAppEvent("Prebuilt Schedule Clicked", deviceId, appFlow,
    properties = mapOf(
        "name" to name,
        "start" to startTime,
        "end" to endTime,
        "days" to days,
        "variant" to variant.serializedName
    ))
