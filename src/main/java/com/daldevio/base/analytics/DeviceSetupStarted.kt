package com.daldevio.base.analytics

/**
 * Same properties as DeviceSetupAbandoned, but this event also sets type to EventType.APP
 * explicitly.
 */
class DeviceSetupStarted(
    setupVersion: DiffuserSetupVersion,
    deviceId: String = "",
    flow: AnalyticsAppFlow? = null,
    variant: String? = null
) : DefaultAppEvent(
    name = "Device Setup Started",
    diffuserId = deviceId,
    appFlow = flow,
    type = EventType.APP,
    additionalProperties = mapOf(
        "device_setup_version" to setupVersion.serializedName,
        "variant" to (variant ?: "")
    )
)
