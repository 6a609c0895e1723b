/*
 * APP-type analytics event for a failed diffuser connection, carrying the flow and source screen's
 * name.
 */
package com.daldevio.base.analytics

class DiffuserFailedToConnected(
    source: ScreenEvent,
    flow: AnalyticsAppFlow
) : DefaultAppEvent("Diffuser Failed to Connect", null, flow, EventType.APP, source.screenName)
