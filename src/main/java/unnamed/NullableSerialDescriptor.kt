/*
 * Describes the nullable form of a serializable type by wrapping its descriptor. Every member
 * delegates to original except three: serialName gains "?", isNullable is always true, and a()
 * returns a set computed once. Equality and hashing depend only on original, so two wrappers
 * around equal descriptors are equal, while a wrapper never equals its original.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(ExperimentalSerializationApi::class)
class NullableSerialDescriptor(val original: SerialDescriptor) : SerialDescriptor, mn1 {
    /**
     * For example, an original named "Color" gives "Color?".
     */
    override val serialName: String = original.serialName + "?"
    /**
     * Computed once at construction from original and returned unchanged by a().
     */
    private val serialNames: Set<String> = anc.a(original)

    override fun a(): Set<String> = serialNames

    override val isNullable: Boolean
        get() = true

    override fun getElementIndex(name: String): Int = original.getElementIndex(name)

    override val elementsCount: Int
        get() = original.elementsCount

    override fun getElementName(index: Int): String = original.getElementName(index)

    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)

    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)

    override val annotations: List<Annotation>
        get() = original.annotations

    override val kind
        get() = original.kind

    override val isInline: Boolean
        get() = original.isInline

    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NullableSerialDescriptor) {
            return false
        }
        return original == other.original
    }

    /**
     * Multiplying by 31 keeps the hash apart from the original's in most cases: a hash of 5
     * becomes 155, though 0 stays 0.
     */
    override fun hashCode(): Int = original.hashCode() * 31

    override fun toString(): String = "$original?"
}
