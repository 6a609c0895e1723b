package com.daldevio.base.analytics

import kotlinx.serialization.json.JsonObject

/**
 * Base class of an analytics event.
 */
abstract class AnalyticsEvent {
  /**
   * Name of the event key.
   */
  abstract val key: String

  /**
   * Parameters of the analytics event as a JsonObject.
   *
   * This can be helpful when utilizing a combination of primitive and non-primitive types
   */
  abstract fun parameters(): JsonObject?

  /**
   * Parameters of the analytics event as a map.
   */
  abstract fun parametersAsMap(): Map<String, Any?>?
}
