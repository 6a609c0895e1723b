/*
 * App event for a bay starting or stopping, carrying the bay index, the mode's serialized name and
 * the lowercased event type; for example, STOPPED is sent as "stopped".
 */
package com.daldevio.base.analytics

class BayToggled(
    bayMode: BayMode,
    eventType: BayEventType,
    bayType: DeviceBayType,
    deviceId: String = "",
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Bay Toggled",
    deviceId,
    flow,
    EventType.APP,
    properties = mapOf("bay" to bayType.bayIndex, "mode" to bayMode.serializedName, "event" to eventType.name.lowercase())
)
