/*
 * A screen-viewed event for the login home screen that requires a flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class LogInHomeScreenEvent(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent("Login Home Screen", flow)
