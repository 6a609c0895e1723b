/*
 * Scan-vial tap event. It rebuilds the source screen from its name and copies the source's
 * "variant" parameter, using an empty string if it is missing.
 */
package com.daldevio.base.analytics

class ScanFragranceVialTapped(
    source: ScreenEvent,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
    customProperties = mapOf("variant" to (source.parameters()?.get("variant")?.toString() ?: ""))
)
