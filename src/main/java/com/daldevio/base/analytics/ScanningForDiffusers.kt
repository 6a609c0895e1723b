/*
 * App-level "Scanning For Diffusers" event with no device id. It is linked to the source screen
 * and records the diffuser type's serialized name.
 */
package com.daldevio.base.analytics

class ScanningForDiffusers(
    source: DefaultScreenViewedEvent,
    diffuserType: DiffuserAnalyticsType
) : DefaultAppEvent(
    "Scanning For Diffusers",
    null,
    source = source,
    eventType = EventType.APP,
    properties = mapOf("diffuser_type" to diffuserType.serializedName)
)
