package com.daldevio.base.analytics

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Builds the user type analytics event for default tap events.
 *
 * [flow] takes priority over flow that is defined in [source]
 * [variant] takes priority over variant that is defined in [source];
 *
 * [additionalParams] is a function that can be passed in to add specific properties to the JSON object
 * that is serialized.
 *
 */
fun buildUserTypeDefaultTapJson(
  source: ScreenEvent,
  flow: AnalyticsAppFlow?,
  variant: String?,
  additionalParams: (JsonObjectBuilder.() -> Unit)? = null,
): JsonObject = buildJsonObject {
  // Use passed in flow and variant, if available, otherwise use the values from the passed in
  // ScreenEvent.
  val flowToUse: Any? = flow?.value ?: source.parameters()?.get("flow")
  val variantToUse: Any? = variant ?: source.parameters()?.get("variant")

  // event_type and click_source are always written, whatever the source's own parameters hold.
  put("event_type", EventType.USER.type)
  put("click_source", source.screenName)

  // A String is wrapped as a primitive; any other value is cast to JsonElement and throws
  // ClassCastException if it is not one.
  flowToUse?.let { put("flow", if (it is String) JsonPrimitive(it) else it as JsonElement) }
  variantToUse?.let { put("variant", if (it is String) JsonPrimitive(variant) else it as JsonElement) }

  // Runs last, so these properties overwrite any key already set above, including event_type or
  // flow.
  additionalParams?.invoke(this)
}
