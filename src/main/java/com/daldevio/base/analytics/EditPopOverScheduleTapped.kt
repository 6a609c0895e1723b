/*
 * Button-tap event for the schedule edit pop-over; it passes a new screen event built only from
 * the source's screen name.
 */
package com.daldevio.base.analytics

class EditPopOverScheduleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText
)
