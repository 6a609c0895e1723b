/*
 * App event with no device id, sending the source screen's name under "click_source".
 */
package com.daldevio.base.analytics

class AlexaSkillAlexaCodeReceived(source: ScreenEvent) : DefaultAppEvent(
  eventName = "Alexa Skill - Alexa Code Received",
  deviceId = null,
  properties = mapOf("click_source" to source.screenName),
  eventType = EventType.APP,
)
