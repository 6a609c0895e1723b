/*
 * Tap inside the quick controls sheet; screen_name is always the fixed sheet name rather than the
 * source screen's name.
 */
package com.daldevio.base.analytics

class MiniDiffuserCompanionQuickControlSheetTapped(
    buttonText: String,
    screenEvent: DefaultScreenViewedEvent
) : DefaultButtonTappedEvent(
    source = screenEvent,
    buttonText = buttonText,
    customProperties = mapOf("screen_name" to "Quick controls sheet")
)
