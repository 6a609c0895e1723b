/*
 * Collects JSON elements in order in a public mutable list and wraps them in a JsonArray on build;
 * add always returns true.
 */
package unnamed

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

class JsonArrayBuilder {
    @JvmField
    public val elements: MutableList<JsonElement> = mutableListOf()

    public fun add(element: JsonElement): Boolean {
        elements.add(element)
        return true
    }

    public fun build(): JsonArray {
        return JsonArray(elements)
    }
}
