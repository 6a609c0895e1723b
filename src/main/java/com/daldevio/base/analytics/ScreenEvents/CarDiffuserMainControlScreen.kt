/*
 * Screen-viewed event for car diffuser control. It is always tagged DIFFUSER_CONTROL and carries
 * the SKU and the remaining fragrance as properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class CarDiffuserMainControlScreen(sku: String, fragranceRemaining: Long) : DefaultScreenViewedEvent(
    "Car Diffuser Control",
    AnalyticsAppFlow.DIFFUSER_CONTROL,
    mapOf("sku" to sku, "fragrance_remaining" to fragranceRemaining)
)
