/*
 * Builds each element's name by asking childName for the element's own part, then joinNames
 * attaches that part to the current tag, using an empty context when there is none.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

abstract class NestedTagDecoder : TagDecoder<String>() {
    final override fun SerialDescriptor.elementName(index: Int): String =
        nestName(childName(this, index))

    fun nestName(nestedName: String): String = joinNames(currentTagOrNull() ?: "", nestedName)

    abstract fun childName(desc: SerialDescriptor, index: Int): String
    abstract fun joinNames(context: String, childName: String): String
}
