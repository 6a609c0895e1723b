/*
 * Passes "Subscription Unsubscribe Sheet", an optional flow and a modal_screen property read from
 * the value of UnsubscribeModalScreen, a type imported from the AppEvents package rather than
 * declared here.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.AppEvents.UnsubscribeModalScreen
import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SubscriptionsUnsubscribeSheetViewedEvent(
    modalScreen: UnsubscribeModalScreen, flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent(
    "Subscription Unsubscribe Sheet", flow, mapOf("modal_screen" to modalScreen.value)
)
