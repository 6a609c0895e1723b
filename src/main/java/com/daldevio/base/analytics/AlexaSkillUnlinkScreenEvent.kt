/*
 * Screen-viewed event for the unlink screen, given a fixed name only.
 */
package com.daldevio.base.analytics

class AlexaSkillUnlinkScreenEvent : DefaultScreenViewedEvent(
  screenName = "Alexa Skill - Unlink Screen",
)
