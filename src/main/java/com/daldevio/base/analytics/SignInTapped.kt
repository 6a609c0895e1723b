/*
 * Records a sign-in button tap, with the source screen rebuilt from just its screen name.
 */
package com.daldevio.base.analytics

class SignInTapped(
    source: ScreenEvent,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText
)
