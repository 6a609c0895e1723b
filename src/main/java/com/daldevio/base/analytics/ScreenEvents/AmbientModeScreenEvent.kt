/*
 * Screen-viewed event for the ambient mode screen, tagged with the caller's flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AmbientModeScreenEvent(flow: AnalyticsAppFlow) :
    DefaultScreenViewedEvent("Ambient Mode Screen", flow)
