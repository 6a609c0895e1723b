/*
 * Tap on the need-it-sooner button; callers can override the default label.
 */
package com.daldevio.base.analytics

class NeedItSoonerTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "Need it sooner"
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
)
