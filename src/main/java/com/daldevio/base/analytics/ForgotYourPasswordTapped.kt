/*
 * Button-tap event that rewraps the source in a new DefaultScreenViewedEvent, passing on only its
 * screen name.
 */
package com.daldevio.base.analytics

class ForgotYourPasswordTapped(
    source: ScreenEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
)
