/*
 * Reconnect tap, rebuilt from the source's screen name with no extra properties.
 */
package com.daldevio.base.analytics

class CarReconnectTapped(
  source: ScreenEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  DefaultScreenViewedEvent(source.screenName),
  buttonText,
)
