/*
 * Passes "Subscription Reschedule Sheet", an optional flow and a modal_screen property from the
 * enum's value, so DATE_PICKER gives "date_picker".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SubscriptionsRescheduleSheetViewedEvent(
    modalScreen: SubscriptionsRescheduleModalScreen, flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent(
    "Subscription Reschedule Sheet", flow, mapOf("modal_screen" to modalScreen.value)
)
