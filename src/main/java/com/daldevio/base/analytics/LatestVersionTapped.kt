/*
 * Logs a button tap from the source screen; a null variant becomes an empty string.
 */
package com.daldevio.base.analytics


class LatestVersionTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source, buttonText, mapOf("variant" to (variant ?: ""))
)
