/*
 * Screen-viewed event for the car diffuser control screen in the DIFFUSER_CONTROL flow, carrying
 * the SKU and the remaining fragrance.
 */
package com.daldevio.base.analytics

class CarDiffuserMainControlScreen(
    sku: String,
    fragranceRemaining: Long
) : DefaultScreenViewedEvent(
    "Car Diffuser Control", AnalyticsAppFlow.DIFFUSER_CONTROL,
    mapOf("sku" to sku, "fragrance_remaining" to fragranceRemaining)
)
