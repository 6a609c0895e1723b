/*
 * Reports the confirm account screen, passing the flow to the parent positionally.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ConfirmAccountScreen(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent(
"Confirm Account Screen", 
flow
)
