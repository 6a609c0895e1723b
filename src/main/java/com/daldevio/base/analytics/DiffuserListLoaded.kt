/*
 * Reports the loaded diffuser list with no device id, recording the source screen's name and the
 * device count.
 */
package com.daldevio.base.analytics

class DiffuserListLoaded(
    source: DefaultScreenViewedEvent,
    deviceCount: Int
) : DefaultAppEvent(
    eventName = "Diffuser List Loaded",
    deviceId = null,
    eventType = EventType.APP,
    properties = mapOf(
        "click_source" to source.screenName,
        "device_count" to deviceCount
    )
)
