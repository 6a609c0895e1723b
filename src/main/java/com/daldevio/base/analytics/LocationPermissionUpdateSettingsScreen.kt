/*
 * Logs a view of the location permission settings-update screen; the flow is optional and defaults
 * to null.
 */
package com.daldevio.base.analytics

class LocationPermissionUpdateSettingsScreen(flow: AnalyticsAppFlow? = null) :
    DefaultScreenViewedEvent(
        screenName = "Location Permission Update Settings Screen",
        flow = flow
    )
