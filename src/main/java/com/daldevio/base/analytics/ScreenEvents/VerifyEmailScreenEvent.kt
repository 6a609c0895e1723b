/*
 * Records the verify email screen view, tagged with the given app flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class VerifyEmailScreenEvent(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent("Verify Email Screen", flow)
