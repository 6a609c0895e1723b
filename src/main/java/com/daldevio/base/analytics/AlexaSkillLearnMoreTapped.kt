/*
 * Button-tap event that rewraps any ScreenEvent as a DefaultScreenViewedEvent built from its
 * screen name.
 */
package com.daldevio.base.analytics

class AlexaSkillLearnMoreTapped(
  source: ScreenEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  source = DefaultScreenViewedEvent(source.screenName),
  buttonText = buttonText,
)
