/*
 * App event carrying only a fixed event name and the given device id.
 */
package com.daldevio.base.analytics

class DevicePositionChanged(
    deviceId: String = ""
) : DefaultAppEvent(
    eventName = "Device Position Changed",
    deviceId = deviceId
)
