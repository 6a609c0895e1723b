/*
 * Event for a completed device removal; the device id defaults to an empty string.
 */
package com.daldevio.base.analytics

class ForgetDeviceCompleted(
    deviceId: String? = "",
    flow: AnalyticsAppFlow,
) : DefaultAppEvent(
    eventName = "Forget Device Completed",
    deviceId = deviceId,
    flow = flow,
)
