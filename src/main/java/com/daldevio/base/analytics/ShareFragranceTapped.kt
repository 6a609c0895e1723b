/*
 * Reports a share-fragrance tap; it builds a DefaultScreenViewedEvent from the given screen
 * event's screenName and sends the fragrance code under variant_sku.
 */
package com.daldevio.base.analytics

internal class ShareFragranceTapped(
    source: com.daldevio.base.analytics.ScreenEvents.ScreenEvent,
    fragranceCode: String,
    buttonText: String = "Share fragrance",
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(screenName = source.screenName),
    buttonText = buttonText,
    customProperties = mapOf("variant_sku" to fragranceCode)
)
