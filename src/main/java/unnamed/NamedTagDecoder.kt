package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Decoder whose tags are element names qualified by the name of the enclosing tag.
 */
internal abstract class NamedTagDecoder : zog<String>() {

    open fun getElementName(descriptor: SerialDescriptor, index: Int): String =
        descriptor.getElementName(index)

    /**
     * Each element tag is its name qualified by the enclosing tag.
     */
    final override fun SerialDescriptor.V(index: Int): String =
        qualifyName(getElementName(this, index))

    abstract fun concatTags(parentName: String, childName: String): String

    /**
     * When U() returns null, concatTags gets an empty parent name.
     */
    fun qualifyName(nestedName: String): String =
        concatTags(U() ?: "", nestedName)
}
