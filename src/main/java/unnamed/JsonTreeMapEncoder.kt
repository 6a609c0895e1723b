/*
 * Encodes a map into a JSON object from keys and values that arrive as alternating elements.
 * putElement flips writingKey: a primitive key's content is kept in tag, and the next element is
 * stored under that tag in currentObject. Object or array keys throw. buildObject wraps the
 * collected entries.
 */
package unnamed

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private class JsonTreeMapEncoder(
    json: Json,
    nodeConsumer: (JsonElement) -> Unit
) : JsonTreeEncoder(json, nodeConsumer) {
    lateinit var tag: String
    var writingKey: Boolean = true

    override fun buildObject(): JsonElement = JsonObject(currentObject)

    override fun putElement(key: String, element: JsonElement) {
        if (writingKey) {
            when (element) {
                is JsonPrimitive -> {
                    // JsonPrimitive content is the plain string form, so the number key 1 and the
                    // string key "1" both become "1".
                    tag = element.content
                    writingKey = false
                }
                is JsonObject -> {
                    throw JsonExceptions.unexpectedKind(JsonObjectSerializer.descriptor)
                }
                is JsonArray -> {
                    throw JsonExceptions.unexpectedKind(JsonArraySerializer.descriptor)
                }
            }
        } else {
            currentObject[tag] = element
            writingKey = true
        }
    }
}
