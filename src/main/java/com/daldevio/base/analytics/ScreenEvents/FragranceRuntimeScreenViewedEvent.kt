/*
 * Reports the fragrance runtime screen with detailed product data. It logs the same screen name as
 * FragranceRuntimeScreenEvent, but sends five properties instead of a single variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DeviceBayType

/**
 * flow defaults to null, so callers may omit it. runtime and daysSinceRefill arrive as
 * preformatted strings, and bay sends bayType.bayIndex rather than the type itself.
 */
class FragranceRuntimeScreenViewedEvent(
    flow: AnalyticsAppFlow? = null,
    runtime: String,
    daysSinceRefill: String,
    productName: String,
    productSku: String,
    bayType: DeviceBayType
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Runtime Screen",
    flow = flow,
    customProperties = mapOf(
        "runtime" to runtime,
        "days_since_refill" to daysSinceRefill,
        "name" to productName,
        "sku" to productSku,
        "bay" to bayType.bayIndex
    )
)
