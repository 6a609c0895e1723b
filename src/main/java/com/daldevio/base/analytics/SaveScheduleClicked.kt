/*
 * App event for saving a schedule, tagged with the device id, the app flow and the schedules
 * variant's serialized name.
 */
package com.daldevio.base.analytics

class SaveScheduleClicked(
    deviceId: String? = "",
    appFlow: AnalyticsAppFlow,
    variant: SchedulesVariant,
) : DefaultAppEvent(
    "Save Schedule Clicked",
    deviceId,
    appFlow,
    properties =mapOf(
            "variant" to variant.serializedName
    )
)
