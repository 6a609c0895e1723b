/*
 * Reports the confirmation sheet screen. With no sheet type, the custom properties stay null
 * instead of becoming an empty map.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class ConfirmationSheetEvent(
    sheetType: AnalyticsInfoSheetType? = null, flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent(
    screenName = "Confirmation Sheet",
    customProperties = sheetType?.let {
        mapOf("type" to it.value)
    },
    flow = flow
)
