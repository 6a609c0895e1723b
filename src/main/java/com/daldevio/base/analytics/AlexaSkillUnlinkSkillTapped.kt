/*
 * Unlink button tap; the source is rebuilt from its screen name alone.
 */
package com.daldevio.base.analytics

class AlexaSkillUnlinkSkillTapped(
  source: ScreenEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  source = DefaultScreenViewedEvent(source.screenName),
  buttonText = buttonText,
)
