/*
 * Records a "sounds good" button tap on the given screen; a null variant is reported as an empty
 * string.
 */
package com.daldevio.base.analytics

class SoundsGoodTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf("variant" to variant.orEmpty())
)
