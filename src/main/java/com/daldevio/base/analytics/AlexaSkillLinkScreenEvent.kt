/*
 * Screen-viewed event passing a fixed screen name and nothing else to its base.
 */
package com.daldevio.base.analytics

class AlexaSkillLinkScreenEvent : DefaultScreenViewedEvent(
  screenName = "Alexa Skill - Link Screen",
)
