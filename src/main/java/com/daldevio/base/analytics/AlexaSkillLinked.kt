/*
 * App event with no device id, sending the source screen name under "click_source", with type APP.
 */
package com.daldevio.base.analytics

class AlexaSkillLinked(source: ScreenEvent) : DefaultAppEvent(
  eventName = "Alexa Skill - Linked",
  deviceId = null,
  properties = mapOf("click_source" to source.screenName),
  eventType = EventType.APP,
)
