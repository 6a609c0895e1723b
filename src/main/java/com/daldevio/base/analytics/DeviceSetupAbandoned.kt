/*
 * Reports that device setup was abandoned, tagged with the setup version's serialized name and an
 * optional flow and variant.
 */
package com.daldevio.base.analytics

/**
 * A null variant is sent as an empty string, so the "variant" key is never left out of the
 * properties.
 */
class DeviceSetupAbandoned(
    setupVersion: DiffuserSetupVersion,
    deviceId: String = "",
    flow: AnalyticsAppFlow? = null,
    variant: String? = null
) : DefaultAppEvent(
    eventName = "Device Setup Abandoned",
    deviceId = deviceId,
    flow = flow,
    properties = mapOf(
        "device_setup_version" to setupVersion.serializedName,
        "variant" to (variant ?: "")
    )
)
