/*
 * App event with no device id and the source screen name under "click_source"; only the event name
 * differs from the other code-received event.
 */
package com.daldevio.base.analytics

class AlexaSkillPuraCodeReceived(source: ScreenEvent) : DefaultAppEvent(
  eventName = "Alexa Skill - Pura Code Received",
  deviceId = null,
  properties = mapOf("click_source" to source.screenName),
  eventType = EventType.APP,
)
