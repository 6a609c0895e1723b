/*
 * A screen-viewed event for the getting-started screen; the caller must supply a flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class GettingStartedWithPuraScreen(flow: AnalyticsAppFlow)
    : DefaultScreenViewedEvent("Getting Started With Pura Screen", flow)
