/*
 * Continue button-tap event from a source screen; a null variant is sent as an empty string.
 */
package com.daldevio.base.analytics

class ContinueTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    mapOf("variant" to (variant ?: ""))
)
