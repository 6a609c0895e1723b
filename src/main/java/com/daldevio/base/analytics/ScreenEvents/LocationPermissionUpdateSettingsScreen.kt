/*
 * A screen-viewed event for the location settings prompt, with an optional flow that defaults to
 * null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class LocationPermissionUpdateSettingsScreen(flow: AnalyticsAppFlow? = null)
    : DefaultScreenViewedEvent("Location Permission Update Settings Screen", flow)
