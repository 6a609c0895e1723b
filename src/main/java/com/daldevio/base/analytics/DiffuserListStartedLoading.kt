/*
 * Reports an app event when the diffuser list starts loading, naming the source screen.
 */
package com.daldevio.base.analytics

class DiffuserListStartedLoading(source: DefaultScreenViewedEvent) : DefaultAppEvent(
  eventName = "Diffuser List Started Loading",
  diffuser = null,
  eventType = EventType.APP,
  properties = mapOf("click_source" to source.screenName)
)
