/*
 * App event for an intensity set on a bay. It sends the intensity, the bay's index and the wearing
 * time; a null wearing time is sent as 0.
 */
package com.daldevio.base.analytics

class FragranceIntensitySet(
    value: Int,
    bayType: DeviceBayType,
    wearingTime: Long?,
    deviceId: String? = "",
    flow: AnalyticsAppFlow,
) : DefaultAppEvent(
    eventName = "Intensity Set",
    deviceId = deviceId,
    flow = flow,
    properties = mapOf(
        "intensity" to value,
        "wearing_time" to (wearingTime ?: 0L),
        "bay" to bayType.bayIndex,
    )
)
