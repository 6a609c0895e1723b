/*
 * Passes "Timer Screen" and an optional flow that defaults to null.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TimerScreenEvent(
    flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent("Timer Screen", flow)
