/*
 * Reports the Wi-Fi setup outcome for a device; a null failure reason is sent as empty.
 */
package com.daldevio.base.analytics

class WifiSetupResult(
    deviceId: String = "",
    isSuccess: Boolean,
    failureReason: String?
) : DefaultAppEvent(
    eventName = "Wifi Setup Result",
    deviceId = deviceId,
    properties = mapOf(
        "result" to isSuccess,
        "reason" to failureReason.orEmpty()
    )
)
