/*
 * Unlink-confirmed app event with the source screen under "click_source"; eventType is left unset.
 */
package com.daldevio.base.analytics

class AlexaSkillUnlinkSkillConfirmed(source: ScreenEvent) : DefaultAppEvent(
  eventName = "Alexa Skill - Unlink Skill Confirmed",
  deviceId = null,
  properties = mapOf("click_source" to source.screenName),
)
