/*
 * Button-tap event for adding a product to an upcoming order. Runtime, days since refill, product
 * name, SKU, the bay's index and the full button text are attached as custom properties.
 */
package com.daldevio.base.analytics

class AddToUpcomingOrderTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "Add to upcoming order",
    fullButtonText: String = "",
    runtime: String,
    daysSinceRefill: String,
    productName: String,
    productSku: String,
    bay: DeviceBayType,
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "runtime" to runtime,
        "days_since_refill" to daysSinceRefill,
        "name" to productName,
        "sku" to productSku,
        "bay" to bay.bayIndex,
        "full_button_text" to fullButtonText,
    )
)
