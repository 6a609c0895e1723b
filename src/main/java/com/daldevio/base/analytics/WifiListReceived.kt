/*
 * Reports how many Wi-Fi networks a diffuser returned, as an APP-type event with one size
 * property.
 */
package com.daldevio.base.analytics

class WifiListReceived(
    source: DefaultScreenViewedEvent,
    size: Int,
    diffuser: DiffuserData
) : DefaultAppEvent(
    eventName = "List of WiFi Networks Received",
    diffuser = diffuser,
    source = source,
    eventType = EventType.APP,
    properties = mapOf("size" to size)
)
