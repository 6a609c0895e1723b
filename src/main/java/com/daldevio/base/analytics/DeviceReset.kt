package com.daldevio.base.analytics

/**
 * The reset type is stored as its serializedName under the key type.
 */
class DeviceReset(
    resetType: DeviceResetType,
    deviceId: String = ""
) : DefaultAppEvent(
    name = "Device Reset",
    diffuserId = deviceId,
    additionalProperties = mapOf(
        "type" to resetType.serializedName
    )
)
