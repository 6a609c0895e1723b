/*
 * Records a try-again tap on the given screen; a null variant becomes an empty string.
 */
package com.daldevio.base.analytics

class TryAgainTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf("variant" to variant.orEmpty())
)
