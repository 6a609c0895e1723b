/*
 * Passes "Terms And Conditions Screen" and a required, non-null flow to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TermsAndConditionsScreenEvent(flow: AnalyticsAppFlow) :
    DefaultScreenViewedEvent("Terms And Conditions Screen", flow)
