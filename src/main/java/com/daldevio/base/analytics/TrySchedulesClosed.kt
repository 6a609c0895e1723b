/*
 * Logs how the try-schedules prompt was closed, with no device id.
 */
package com.daldevio.base.analytics

class TrySchedulesClosed(
    action: TrySchedulesClosedAction
) : DefaultAppEvent(
    eventName = "Try Schedules Closed",
    deviceId = null,
    properties = mapOf("action" to action.serializedName)
)
