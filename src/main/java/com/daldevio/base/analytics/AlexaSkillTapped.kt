/*
 * Skill button tap; any ScreenEvent source is rebuilt from its screen name.
 */
package com.daldevio.base.analytics

class AlexaSkillTapped(source: ScreenEvent, buttonText: String = "") : DefaultButtonTappedEvent(
  source = DefaultScreenViewedEvent(source.screenName),
  buttonText = buttonText,
)
