/*
 * Logs a button tap tied to the source screen; a null variant is recorded as an empty string.
 */
package com.daldevio.base.analytics


class IdontSeeChipTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    mapOf("variant" to (variant ?: ""))
)
