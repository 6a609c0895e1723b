/*
 * Button-tap event on the given screen whose "variant" property becomes an empty string when
 * variant is null.
 */
package com.daldevio.base.analytics

class ReadFullSupportArticleTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    mapOf("variant" to (variant ?: ""))
)
