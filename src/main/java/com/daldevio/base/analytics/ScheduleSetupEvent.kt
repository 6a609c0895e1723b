/*
 * Builds a schedule creation or update analytics event, passing the device id and flow to the base
 * event and packing the schedule's settings into a property map.
 */
package com.daldevio.base.analytics

/**
 * isEditing true gives "Schedule Updated" and false gives "Schedule Created"; the bay is sent as
 * bayType.bayIndex, and deviceId defaults to an empty string, not null.
 */
class ScheduleSetupEvent(
    isEditing: Boolean,
    scheduleName: String,
    days: List<String>,
    startTime: String,
    endTime: String,
    isLightOn: Boolean,
    lightColorHex: String,
    fragranceName: String,
    variantSku: String,
    fragranceIntensity: Int,
    deviceId: String? = "",
    bayType: DeviceBayType,
    appFlow: AnalyticsAppFlow,
    variant: SchedulesVariant,
) : DefaultAppEvent(
    eventName = if (isEditing) "Schedule Updated" else "Schedule Created",
    deviceId = deviceId,
    flow = appFlow,
    properties = mapOf(
        "name" to scheduleName,
        "fragrance_name" to fragranceName,
        "variant_sku" to variantSku,
        "days" to days,
        "start" to startTime,
        "end" to endTime,
        "light" to isLightOn,
        "color" to lightColorHex,
        "intensity" to fragranceIntensity,
        "bay" to bayType.bayIndex,
        "variant" to variant.serializedName
    )
)
