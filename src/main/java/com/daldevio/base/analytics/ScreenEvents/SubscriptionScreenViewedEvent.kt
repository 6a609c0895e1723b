/*
 * Sends "Subscriptions Screen" with an optional flow and a view_type property taken from
 * SubscriptionsViewType.value, so LISTS gives "lists".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SubscriptionScreenViewedEvent(
    viewType: SubscriptionsViewType, flow: AnalyticsAppFlow? = null
) :
    DefaultScreenViewedEvent(
        "Subscriptions Screen",
        flow,
        mapOf("view_type" to viewType.value)
    )
