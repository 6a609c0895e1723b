package com.daldevio.base.analytics

/**
 * Reports only the network count; the event type is set explicitly to APP.
 */
class WifiListReceived(
    source: DefaultScreenViewedEvent,
    size: Int,
    diffuser: DiffuserData
) : DefaultAppEvent(
    eventName = "List of WiFi Networks Received",
    diffuserData = diffuser,
    sourceForEventProps = source,
    eventType = EventType.APP,
    optProperties = mapOf("size" to size)
)
