/*
 * Link-skill button tap; the source is rebuilt from its screen name only.
 */
package com.daldevio.base.analytics

class AlexaSkillLinkSkillTapped(
  source: ScreenEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  source = DefaultScreenViewedEvent(source.screenName),
  buttonText = buttonText,
)
