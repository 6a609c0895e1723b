/*
 * Reports that no fragrance was smelled, with fragrance details and timing. Null strings become
 * empty strings and null times become 0L, so every property value is non-null.
 */
package com.daldevio.base.analytics

class NoFragranceSmelled(
    wearingTime: Long?,
    daysSinceRefill: Long?,
    fragranceName: String? = "",
    variantSku: String? = "",
    deviceId: String? = "",
    flow: AnalyticsAppFlow
) : DefaultAppEvent("No Fragrance Smelled", deviceId, flow, properties = mapOf(
    "fragrance_name" to (fragranceName ?: ""),
    "variant_sku" to (variantSku ?: ""),
    "wearing_time" to (wearingTime ?: 0L),
    "days_since_refill" to (daysSinceRefill ?: 0L)
))
