/*
 * Reports the end of a location search session as an app event, in the away mode flow by default.
 */
package com.daldevio.base.analytics

class LocationSearchSessionStopped(
    diffuserId: String? = "",
    flow: AnalyticsAppFlow = AnalyticsAppFlow.AWAY_MODE_V2
) : DefaultAppEvent("Location Search Session Stopped", diffuserId, flow, EventType.APP)
