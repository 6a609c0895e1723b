/*
 * Base screen view event that holds a screen name, optional flow and custom properties, and
 * exposes them either as JSON or as a map under the same three keys. Each construction, subclasses
 * included, also writes its name to a shared volatile field, which therefore holds the most
 * recently created screen event's name.
 */
package com.daldevio.base.analytics

import com.daldevio.base.utility.EMPTY
import com.segment.analytics.kotlin.core.emptyJsonObject
import com.segment.analytics.kotlin.core.utilities.toJsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

open class DefaultScreenViewedEvent(
    final override val screenName: String,
    open val flow: AnalyticsAppFlow? = null,
    private val customProperties: Map<String, Any>? = mapOf()
) : ScreenEvent() {
    companion object {
        const val KEY = "Screen"
        @Volatile
        var SCREEN_NAME = String.EMPTY
    }

    init {
        // Remember the name of the most recently created screen event
        SCREEN_NAME = screenName
    }

    /**
     * Null values become an empty string or an empty object, so every key is always present.
     */
    override fun parameters(): JsonObject = buildJsonObject {
        put("screen_name", screenName)
        put("flow", flow?.value ?: String.EMPTY)
        put("custom_properties", customProperties?.toJsonElement() ?: emptyJsonObject)
    }

    override fun parametersAsMap(): Map<String, Any> = mapOf(
        "screen_name" to screenName,
        "flow" to (flow?.value ?: String.EMPTY),
        "custom_properties" to (customProperties ?: mapOf()),
    )
}
