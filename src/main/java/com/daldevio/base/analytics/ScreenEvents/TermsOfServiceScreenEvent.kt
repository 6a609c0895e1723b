/*
 * Passes "Terms Of Service Screen" and an optional flow that defaults to null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TermsOfServiceScreenEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Terms Of Service Screen", flow)
