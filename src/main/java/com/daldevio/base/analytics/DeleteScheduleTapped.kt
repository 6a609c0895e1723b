/*
 * Button-tap event that passes on only its source screen and its button text.
 */
package com.daldevio.base.analytics

class DeleteScheduleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
)
