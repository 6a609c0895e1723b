/*
 * Instead of passing the source on, it builds a new screen event from only the source's screen
 * name.
 */
package com.daldevio.base.analytics

class DeletePopOverScheduleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
)
