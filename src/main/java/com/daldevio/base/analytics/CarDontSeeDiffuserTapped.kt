/*
 * Button tap rewrapped from the source screen by name only, with no extra properties; the text
 * defaults to empty.
 */
package com.daldevio.base.analytics

class CarDontSeeDiffuserTapped(
    source: ScreenEvent,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    DefaultScreenViewedEvent(source.screenName), buttonText
)
