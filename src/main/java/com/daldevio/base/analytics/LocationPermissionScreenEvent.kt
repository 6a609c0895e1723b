/*
 * Logs a view of the location permission screen; the flow is optional and defaults to null.
 */
package com.daldevio.base.analytics

class LocationPermissionScreenEvent(flow: AnalyticsAppFlow? = null) :
    DefaultScreenViewedEvent("Location Permission Screen", flow = flow)
