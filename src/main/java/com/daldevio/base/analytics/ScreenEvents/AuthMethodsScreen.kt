/*
 * Screen-viewed event for the auth methods screen, tagged with the caller's flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AuthMethodsScreen(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent("Auth Methods Screen", flow)
