/*
 * App-type event with no device id. It records the email used for account creation and whether the
 * creation succeeded.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class CreatePuraAccountResult(
    flow: AnalyticsAppFlow,
    email: String,
    isSuccessful: Boolean
) : DefaultAppEvent(
    eventName = "Create Pura Account Result",
    eventType = EventType.APP,
    deviceId = null,
    flow = flow,
    properties = mapOf(
        "email" to email,
        "result" to isSuccessful,
    )
)
