/*
 * Sets the contract for screen events: a name, plus parameters as JSON and as a map.
 */
package com.daldevio.base.analytics.ScreenEvents

import kotlinx.serialization.json.JsonObject

abstract class ScreenEvent {

    abstract val screenName: String

    abstract fun parameters() : JsonObject?
    abstract fun parametersAsMap() : Map<String, Any>

    override fun toString(): String {
        // If parameters() returns null, the output ends in "params: null".
        return "screen name: $screenName params: ${parameters()?.toString()}"
    }
}
