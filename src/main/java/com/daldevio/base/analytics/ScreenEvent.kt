package com.daldevio.base.analytics

import kotlinx.serialization.json.JsonObject

abstract class ScreenEvent {
    abstract val screenName: String
    abstract fun parameters(): JsonObject?
    abstract fun parametersAsMap(): MutableMap<String, Any>?

    override fun toString(): String {
        // parameters() may return null, so the text then reads "params: null".
        return "screen name: $screenName params: ${parameters()?.toString()}"
    }
}
