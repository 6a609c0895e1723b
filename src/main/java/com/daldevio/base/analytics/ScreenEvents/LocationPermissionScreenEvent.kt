/*
 * A screen-viewed event for the location permission screen; flow is optional and defaults to null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class LocationPermissionScreenEvent(flow: AnalyticsAppFlow? = null)
    : DefaultScreenViewedEvent("Location Permission Screen", flow)
