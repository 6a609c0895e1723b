/*
 * Screen-viewed event for the loading screen, built from a fixed name only.
 */
package com.daldevio.base.analytics

class AlexaSkillLoadingScreenEvent : DefaultScreenViewedEvent(
  screenName = "Alexa Skill - Loading Screen",
)
