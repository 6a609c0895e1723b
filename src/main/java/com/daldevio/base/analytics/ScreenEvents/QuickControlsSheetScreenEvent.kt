/*
 * Reports a quick controls sheet view.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Unlike most events here, flow is non-null and defaults to QUICK_CONTROLLER.
 */
class QuickControlsSheetScreenEvent(
    flow: AnalyticsAppFlow = AnalyticsAppFlow.QUICK_CONTROLLER
) : DefaultScreenViewedEvent("Quick Controls Sheet", flow = flow)
