/*
 * Reports a failed diffuser connection with the source screen, the diffuser id as device id, the
 * model's display name and a free-text reason.
 */
package com.daldevio.base.analytics

class DiffuserFailedToConnect(
    source: DefaultScreenViewedEvent,
    diffuserId: String,
    diffuserType: DiffuserAnalyticsType,
    reason: String
) : DefaultAppEvent(
    eventName = "Diffuser Failed to Connect",
    deviceId = diffuserId,
    source = source,
    eventType = EventType.APP,
    properties = mapOf(
        "diffuser_type" to diffuserType.serializedName,
        "reason" to reason
    )
)
