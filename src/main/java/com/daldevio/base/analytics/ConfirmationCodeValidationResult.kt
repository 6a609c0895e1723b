/*
 * App-type event with no device id. It reports the email, whether the confirmation code validated
 * and whether the email is confirmed.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class ConfirmationCodeValidationResult(
    flow: AnalyticsAppFlow,
    email: String,
    isSuccessful: Boolean,
    isEmailConfirmed: Boolean
) : DefaultAppEvent(
    eventName = "Confirmation Code Validation Result",
    eventType = EventType.APP,
    deviceId = null,
    flow = flow,
    properties = mapOf(
        "email" to email,
        "result" to isSuccessful,
        "email_confirmed" to isEmailConfirmed,
    )
)
