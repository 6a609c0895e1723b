/*
 * Button-tap event for continuing setup from a source screen; a null variant is sent as empty.
 */
package com.daldevio.base.analytics

class ContinueSetupTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    mapOf("variant" to (variant ?: ""))
)
