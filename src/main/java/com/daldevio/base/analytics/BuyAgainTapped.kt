/*
 * Buy-again button-tap event carrying the same property keys as AddToUpcomingOrderTapped: runtime,
 * days since refill, name, SKU, bay index and full button text.
 */
package com.daldevio.base.analytics

class BuyAgainTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "Buy again",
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
