/*
 * Reports a device reset, sending the reset type's serialized name under the "type" property.
 */
package com.daldevio.base.analytics

class DeviceReset(
    resetType: DeviceResetType,
    deviceId: String = ""
) : DefaultAppEvent(
    eventName = "Device Reset",
    deviceId = deviceId,
    properties = mapOf(
        "type" to resetType.serializedName
    )
)
