package com.daldevio.base.analytics

/**
 * Records which screen started the load: the source's screenName becomes the "click_source" extra.
 */
class DiffuserListStartedLoading(source: DefaultScreenViewedEvent) : DefaultAppEvent(
  description = "Diffuser List Started Loading",
  metadata = null,
  type = EventType.APP,
  extras = mapOf("click_source" to source.screenName)
)
