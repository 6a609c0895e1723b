package com.daldevio.base.utility

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Converts a [JsonElement] to a plain Kotlin object.
 * - JsonPrimitive: converts to a primitive value, falling back to its string content
 * - JsonObject: converts to Map<String, Any?> recursively
 * - JsonArray: converts to List<Any?> recursively
 * - JsonNull: converts to null
 */
fun JsonElement.convertJsonElementToAny(): Any? {
    // JSON null becomes Kotlin null; objects and arrays are converted depth-first, so nested
    // values come back as plain maps and lists.
    return when (this) {
        is JsonNull -> null
        is JsonPrimitive -> {
            // Try to parse as different types based on the JSON value
            when {
                // Quoted JSON text is kept as it is, so a quoted number stays a String.
                isString -> content
                else -> booleanOrNull ?: longOrNull ?: doubleOrNull ?: content // fallback to string
            }
        }
        is JsonObject -> mapValues { (_, value) -> value.convertJsonElementToAny() }
        is JsonArray -> map { it.convertJsonElementToAny() }
    }
}
