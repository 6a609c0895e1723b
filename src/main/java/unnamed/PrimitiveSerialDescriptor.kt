package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Describes a serialized value that has no child elements and is known only by its serial name and
 * kind. elementsCount is zero, and every element lookup throws IllegalStateException.
 */
@PublishedApi
internal class PrimitiveSerialDescriptor(
    override val serialName: String,
    override val kind: DiffuserListState
) : SerialDescriptor {
    override fun toString(): String = "PrimitiveDescriptor($serialName)"

    /**
     * Equality and hashing use only serialName and kind, so two descriptors with the same pair can
     * stand for each other as keys.
     */
    override fun equals(other: Any?): Boolean =
        other is PrimitiveSerialDescriptor && serialName == other.serialName && kind == other.kind

    override fun hashCode(): Int = serialName.hashCode() + 31 * kind.hashCode()
    override val elementsCount: Int
        get() = 0

    override fun getElementName(index: Int): String = fail()
    override fun getElementAnnotations(index: Int): List<Annotation> = fail()
    override fun getElementDescriptor(index: Int): SerialDescriptor = fail()
    override fun isElementOptional(index: Int): Boolean = fail()
    override fun getElementIndex(name: String): Int = fail()

    private fun fail(): Nothing = throw IllegalStateException("Primitive descriptor does not have elements")
}
