/*
 * Decodes one JSON element as a primitive by pushing a single fixed tag at construction and
 * answering each lookup for that tag with the held element.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonElement

class PrimitiveJsonDecoder(
    json: d99,
    val primitive: JsonElement
) : AbstractJsonDecoder(json, primitive) {
    init {
        pushTag("primitive")
    }

    override fun currentElement(tag: String): JsonElement {
        require(tag === "primitive") { "This input can only handle primitives with 'primitive' tag" }
        return currentPrimitive()
    }

    /**
     * Returns index 0 for every descriptor, so decoding always reads the one held element.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int = 0


    override fun currentPrimitive(): JsonElement = primitive

}
