/*
 * App event for deleting a schedule, carrying the device id and the app flow. Its properties are
 * the fragrance name, the variant SKU, the bay index and the schedules variant's serialized name.
 */
package com.daldevio.base.analytics

class ScheduleDeleted(
    deviceId: String? = "",
    fragranceName: String,
    variantSku: String,
    bayType: DeviceBayType,
    variant: SchedulesVariant,
    appFlow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Schedule Deleted",
    deviceId,
    appFlow,
    properties = mapOf(
        "fragrance_name" to fragranceName,
        "variant_sku" to variantSku,
        "bay" to bayType.bayIndex,
        "variant" to variant.serializedName
    )
)
