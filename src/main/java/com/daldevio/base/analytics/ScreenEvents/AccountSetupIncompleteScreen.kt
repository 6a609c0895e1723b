/*
 * Screen-viewed event for incomplete account setup, tagged with a flow the caller chooses.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AccountSetupIncompleteScreen(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent("Account Setup Incomplete Screen", flow)
