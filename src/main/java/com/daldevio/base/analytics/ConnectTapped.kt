/*
 * Button-tap event tied to a source screen; a null variant is sent as an empty string.
 */
package com.daldevio.base.analytics

class ConnectTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    mapOf("variant" to (variant ?: ""))
)
