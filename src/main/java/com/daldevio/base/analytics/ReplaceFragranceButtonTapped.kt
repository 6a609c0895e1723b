/*
 * Button-tap event with the fixed label Replace Fragrance.
 */
package com.daldevio.base.analytics

class ReplaceFragranceButtonTapped(
    source: DefaultScreenViewedEvent
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = "Replace Fragrance"
)
