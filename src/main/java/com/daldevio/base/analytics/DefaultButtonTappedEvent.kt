package com.daldevio.base.analytics

import com.segment.analytics.kotlin.core.utilities.toJsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.put

/**
 * A tap on a button shown on [source]. An empty [buttonText] is filled in by the analytics
 * repository from the event type.
 */
open class DefaultButtonTappedEvent(
  val source: ScreenEvent,
  val buttonText: String = "",
  val customProperties: Map<String, Any?>? = null,
) : AnalyticsEvent() {
  override val key: String = KeyConstants.BUTTON_TAPPED_KEY

  override fun parameters(): JsonObject = buildUserTypeDefaultTapJson(source, null, null) {
    put(KeyConstants.BUTTON_TEXT_KEY, buttonText)
    customProperties?.let { put(KeyConstants.CUSTOM_PROPERTIES_KEY, it.toJsonElement()) }
  }

  override fun parametersAsMap(): Map<String, Any?> = buildMap {
    put(KeyConstants.EVENT_TYPE_KEY, EventType.USER.type)
    put(KeyConstants.CLICK_SOURCE_KEY, source.screenName)
    source.parametersAsMap()?.get(KeyConstants.FLOW_KEY)?.let { put(KeyConstants.FLOW_KEY, it) }
    put(KeyConstants.BUTTON_TEXT_KEY, buttonText)
    customProperties?.let { put(KeyConstants.CUSTOM_PROPERTIES_KEY, it) }
  }
}
