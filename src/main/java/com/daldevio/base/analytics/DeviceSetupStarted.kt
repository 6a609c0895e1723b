/*
 * Reports the start of device setup with the setup version, optional flow and variant.
 */
package com.daldevio.base.analytics

/**
 * Unlike the abandoned event it sets eventType to APP explicitly, and a null variant becomes an
 * empty string.
 */
class DeviceSetupStarted(
    setupVersion: DiffuserSetupVersion,
    deviceId: String = "",
    flow: AnalyticsAppFlow? = null,
    variant: String? = null
) : DefaultAppEvent(
    eventName = "Device Setup Started",
    deviceId = deviceId,
    flow = flow,
    eventType = EventType.APP,
    properties = mapOf(
        "device_setup_version" to setupVersion.serializedName,
        "variant" to (variant ?: "")
    )
)
