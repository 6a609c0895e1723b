/*
 * Tap that closes the quick controller, recording the screen name and the button used: left when
 * isLeftCLoseButtonTapped is true, right otherwise.
 */
package com.daldevio.base.analytics

class MiniDiffuserCompanionCloseCompanionTapped(
    screenEvent: DefaultScreenViewedEvent,
    isLeftCLoseButtonTapped: Boolean
) : DefaultButtonTappedEvent(
    source = screenEvent,
    buttonText = "Close Quick Controller",
    customProperties = mapOf(
        "screen_name" to screenEvent.screenName,
        "position" to if (isLeftCLoseButtonTapped) "left" else "right"
    )
)
