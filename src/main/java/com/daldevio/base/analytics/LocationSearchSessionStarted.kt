/*
 * Logs the start of a location search session as an APP event, with the flow defaulting to
 * AWAY_MODE_V2 and the diffuser id defaulting to an empty string.
 */
package com.daldevio.base.analytics

class LocationSearchSessionStarted(
    diffuserId: String? = "",
    flow: AnalyticsAppFlow = AnalyticsAppFlow.AWAY_MODE_V2
) : DefaultAppEvent(
    eventName = "Location Search Session Started",
    eventType = EventType.APP,
    deviceId = diffuserId,
    flow = flow,
)
