/*
 * App-type event with no device id that reports whether resending a code for the given email
 * succeeded, tagged with the flow.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class ResendCodeResult(
    flow: AnalyticsAppFlow,
    email: String,
    isSuccessful: Boolean
) : DefaultAppEvent(
    "Resend Code Result",
    deviceId = null,
    flow = flow,
    eventType = EventType.APP,
    properties = mapOf(
        "email" to email,
        "result" to isSuccessful
    )
)
