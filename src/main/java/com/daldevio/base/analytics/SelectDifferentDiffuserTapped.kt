/*
 * Button-tap event for selecting a different diffuser, with a "variant" property that is empty
 * when no variant is given.
 */
package com.daldevio.base.analytics

class SelectDifferentDiffuserTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    mapOf("variant" to (variant ?: "")),
)
