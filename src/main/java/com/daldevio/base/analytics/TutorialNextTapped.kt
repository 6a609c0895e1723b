/*
 * Logs a tap as a plain button-tapped event from source, with no custom properties.
 */
package com.daldevio.base.analytics

class TutorialNextTapped(
  source: ScreenEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(source, buttonText)
