package com.daldevio.base.analytics

/**
 * Carries only the chosen type and the schedules variant, both as serialized names.
 */
class ScheduleTypeSelected(
    deviceId: String? = "",
    variant: SchedulesVariant,
    type: ScheduleType,
    appFlow: AnalyticsAppFlow
) : DefaultAppEvent(
    name = "Schedule Type Selected",
    deviceId = deviceId,
    appFlow = appFlow,
    parameters = mapOf(
        "type" to type.serializedName,
        "variant" to variant.serializedName
    )
)
