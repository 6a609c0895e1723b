/*
 * Continue-tap event after scanning a fragrance QR code. It rebuilds the source screen by name,
 * copies the source's "variant" parameter (empty if absent), and records the scanned code as
 * variant_sku along with the bay index.
 */
package com.daldevio.base.analytics

class ScanFragranceQRCodeContinueTapped(
    source: ScreenEvent,
    bay: DeviceBayType,
    fragranceCode: String,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
    customProperties = mapOf(
        "variant" to (source.parameters()?.get("variant")?.toString() ?: ""),
        "variant_sku" to fragranceCode,
        "bay" to bay.bayIndex
    )
)
