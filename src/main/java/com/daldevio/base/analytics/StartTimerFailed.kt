/*
 * Logs a failed timer start with the bay index, the flow and the device id.
 */
package com.daldevio.base.analytics

class StartTimerFailed(
    bayType: DeviceBayType,
    deviceId: String? = "",
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    eventName = "Start Timer Failed",
    properties = mapOf("bay" to bayType.bayIndex),
    flow = flow,
    deviceId = deviceId
)
