package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DeviceBayType

/**
 * Flow has a default but comes before required parameters, so callers who omit it need named
 * arguments. The bay is sent as bayIndex.
 */
class ScentRemainingScreenViewedEvent(
    flow: AnalyticsAppFlow? = null,
    runtime: String,
    daysSinceRefill: String,
    productName: String,
    productSku: String,
    scentRemainingPercentage: Int,
    bayType: DeviceBayType
) : DefaultScreenViewedEvent(
    screenName = "Scent Remaining Screen",
    flow = flow,
    customProperties = mapOf(
        "runtime" to runtime,
        "days_since_refill" to daysSinceRefill,
        "name" to productName,
        "sku" to productSku,
        "bay" to bayType.bayIndex,
        "scent_remaining_percentage" to scentRemainingPercentage
    )
)
