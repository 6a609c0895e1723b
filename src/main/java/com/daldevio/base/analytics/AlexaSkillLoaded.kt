/*
 * App event whose "status" is "linked" when isAccountLinked is true and "unlinked" otherwise, plus
 * the source screen name as "click_source".
 */
package com.daldevio.base.analytics

class AlexaSkillLoaded(isAccountLinked: Boolean, source: ScreenEvent) : DefaultAppEvent(
  eventName = "Alexa Skill - Loaded",
  deviceId = null,
  properties = mapOf(
    "status" to if (isAccountLinked) "linked" else "unlinked",
    "click_source" to source.screenName,
  ),
  eventType = EventType.APP,
)
