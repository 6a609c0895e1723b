/*
 * Builds an app-type analytics event for the outcome of an ecommerce account validation, with no
 * device id and tagged with the given flow.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class EcommAccountValidationResult(
    flow: AnalyticsAppFlow,
    email: String,
    isSuccessful: Boolean,
    accountExists: Boolean
) : DefaultAppEvent(
    "Ecomm Account Validation Result",
    deviceId = null,
    flow = flow,
    eventType = EventType.APP,
    properties = mapOf(
        "email" to email,
        "result" to isSuccessful,
        "account_exists" to accountExists
    )
)
