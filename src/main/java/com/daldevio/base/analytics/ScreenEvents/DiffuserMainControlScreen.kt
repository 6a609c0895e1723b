/*
 * Records a view of the main diffuser control screen, sending the fragrance SKU as "sku" and the
 * remaining fragrance as "fragrance_remaining"; no flow is passed to the base event.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiffuserMainControlScreen(
    fragranceSku: String,
    fragranceRemaining: Long
): DefaultScreenViewedEvent(
    "Diffuser Main Control Screen",
    customProperties = mapOf(Pair("sku", fragranceSku), Pair("fragrance_remaining", fragranceRemaining))
)
