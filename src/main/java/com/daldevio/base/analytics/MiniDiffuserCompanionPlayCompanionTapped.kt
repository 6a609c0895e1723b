/*
 * Tap that opens the quick controller, with the current screen name attached as a property.
 */
package com.daldevio.base.analytics

class MiniDiffuserCompanionPlayCompanionTapped(
    screenEvent: DefaultScreenViewedEvent
) : DefaultButtonTappedEvent(
    source = screenEvent,
    buttonText = "Open Quick Controller",
    customProperties = mapOf("screen_name" to screenEvent.screenName)
)
