package com.daldevio.base.analytics

/**
 * Not tied to one diffuser; device_count is stored as an Int, not a string.
 */
class DiffuserListLoaded(
    source: DefaultScreenViewedEvent,
    deviceCount: Int
) : DefaultAppEvent(
    name = "Diffuser List Loaded",
    diffuserId = null,
    type = EventType.APP,
    additionalProperties = mapOf(
        "click_source" to source.screenName,
        "device_count" to deviceCount
    )
)
