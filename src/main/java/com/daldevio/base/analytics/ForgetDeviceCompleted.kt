package com.daldevio.base.analytics

/**
 * deviceId defaults to an empty string but may also be null.
 */
class ForgetDeviceCompleted(
    deviceId: String? = "",
    flow: AnalyticsAppFlow,
) : DefaultAppEvent(
    name = "Forget Device Completed",
    diffuserId = deviceId,
    flow = flow,
)
