/*
 * Passes "Subscription Ship Now Sheet", an optional flow and a modal_screen property from the
 * enum's value, so CONFIRMATION gives "confirmation".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SubscriptionsShipNowSheetViewedEvent(
    modalScreen: SubscriptionsShipNowModalScreen, flow: AnalyticsAppFlow? = null
) : DefaultScreenViewedEvent(
    "Subscription Ship Now Sheet", flow, mapOf("modal_screen" to modalScreen.value)
)
