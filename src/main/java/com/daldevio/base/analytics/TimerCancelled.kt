/*
 * Logs a cancelled timer with its bay index and elapsed time, sending the diffuser id as the
 * device id.
 */
package com.daldevio.base.analytics

class TimerCancelled(
    diffuserId: String,
    flow: AnalyticsAppFlow,
    bayType: DeviceBayType,
    elapsedTime: Long
) : DefaultAppEvent(
    eventName = "Timer Cancelled",
    properties = mapOf(
        "bay" to bayType.bayIndex,
        "elapsed_time" to elapsedTime
    ),
    flow = flow,
    deviceId = diffuserId
)
