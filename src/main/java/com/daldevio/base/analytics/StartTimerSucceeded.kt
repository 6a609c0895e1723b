/*
 * Logs a successful timer start with the bay index and fragrance code as properties, plus the flow
 * and a device id that defaults to empty.
 */
package com.daldevio.base.analytics

class StartTimerSucceeded(
    bayType: DeviceBayType,
    deviceId: String? = "",
    flow: AnalyticsAppFlow,
    fragranceCode: String
) : DefaultAppEvent(
    eventName = "Start Timer Succeeded",
    properties = mapOf(
        "bay" to bayType.bayIndex,
        "fragrance_code" to fragranceCode
    ),
    flow = flow,
    deviceId = deviceId
)
