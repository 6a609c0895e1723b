/*
 * App-type event for an email validation outcome; puraAccountExists is sent under the key
 * account_exists, the same key the ecommerce account event uses.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class EmailValidationResult(
    flow: AnalyticsAppFlow,
    email: String,
    isSuccessful: Boolean,
    puraAccountExists: Boolean
) : DefaultAppEvent(
    "Email Validation Result",
    deviceId = null,
    flow = flow,
    eventType = EventType.APP,
    properties = mapOf(
        "email" to email,
        "result" to isSuccessful,
        "account_exists" to puraAccountExists
    )
)
