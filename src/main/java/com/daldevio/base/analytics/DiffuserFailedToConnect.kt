package com.daldevio.base.analytics

/**
 * Takes an id and type, not DiffuserData; the type goes into additionalProperties as
 * serializedName.
 */
class DiffuserFailedToConnect(
    source: DefaultScreenViewedEvent,
    diffuserId: String,
    diffuserType: DiffuserAnalyticsType,
    reason: String
) : DefaultAppEvent(
    name = "Diffuser Failed to Connect",
    diffuserId = diffuserId,
    onScreen = source,
    type = EventType.APP,
    additionalProperties = mapOf(
        "diffuser_type" to diffuserType.serializedName,
        "reason" to reason
    )
)
