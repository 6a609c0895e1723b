/*
 * Tap on a maybe-later option; the button text defaults to empty.
 */
package com.daldevio.base.analytics

class MaybeLaterTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText
)
