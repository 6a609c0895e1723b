package com.daldevio.base.analytics

import com.daldevio.base.utility.EMPTY
import com.segment.analytics.kotlin.core.utilities.toJsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Base of app events: an event named [eventName], optionally tied to a device and a flow.
 *
 * The device is given either as [deviceId] or as [diffuser]; a [diffuser]'s data is added to the
 * custom properties. The screen is given either as [screenName] or as [source]; a [source]'s flow
 * is used when [flow] is not given.
 */
open class DefaultAppEvent(
  val eventName: String,
  deviceId: String? = null,
  flow: AnalyticsAppFlow? = null,
  val eventType: EventType = EventType.USER,
  screenName: String? = null,
  properties: Map<String, Any?>? = null,
  diffuser: DiffuserData? = null,
  source: ScreenEvent? = null,
) : AnalyticsEvent() {
  override val key: String = eventName

  val deviceId: String? = deviceId ?: diffuser?.id

  val flow: AnalyticsAppFlow? = flow ?: (source as? DefaultScreenViewedEvent)?.flow

  var screenName: String? = screenName ?: source?.screenName

  val customProperties: Map<String, Any?> = diffuser?.asMap().orEmpty() + properties.orEmpty()

  override fun parameters(): JsonObject = buildJsonObject {
    put(KeyConstants.EVENT_TYPE_KEY, eventType.type)
    deviceId?.let { put(KeyConstants.DIFFUSER_ID_KEY, it) }
    put(KeyConstants.FLOW_KEY, flow?.value ?: String.EMPTY)
    screenName?.let { put(KeyConstants.SCREEN_NAME_KEY, it) }
    put(KeyConstants.CUSTOM_PROPERTIES_KEY, customProperties.toJsonElement())
  }

  override fun parametersAsMap(): Map<String, Any?> = buildMap {
    put(KeyConstants.EVENT_TYPE_KEY, eventType.type)
    deviceId?.let { put(KeyConstants.DIFFUSER_ID_KEY, it) }
    put(KeyConstants.FLOW_KEY, flow?.value ?: String.EMPTY)
    screenName?.let { put(KeyConstants.SCREEN_NAME_KEY, it) }
    put(KeyConstants.CUSTOM_PROPERTIES_KEY, customProperties)
  }
}
