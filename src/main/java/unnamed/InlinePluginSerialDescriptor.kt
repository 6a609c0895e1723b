/*
 * Describes a plugin-generated serializer's type as always inline with exactly one element.
 * Equality compares content rather than identity: serial name, inline flag, type parameter
 * descriptors, element count, and each element's serial name and kind. The suppression at the top
 * lets this class extend the library-internal descriptor base.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * A plugin-generated [kotlinx.serialization.descriptors.SerialDescriptor] that is always inline
 * and has a single element.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
public class InlinePluginSerialDescriptor(
    name: String,
    generatedSerializer: GeneratedSerializer<*>,
) : PluginGeneratedSerialDescriptor(
    serialName = name,
    generatedSerializer = generatedSerializer,
    elementsCount = 1,
) {

    override val isInline: Boolean = true

    /**
     * For example, two instances named X whose single element is a kotlin.Int with an INT kind
     * compare equal even when built from different serializers.
     */
    override fun equals(other: Any?): Boolean = other === this || (
        other is InlinePluginSerialDescriptor && serialName == other.serialName
                && other.isInline
                && typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)
                && elementsCount == other.elementsCount
                && (0 until elementsCount).all {
            getElementDescriptor(it).serialName == other.getElementDescriptor(it).serialName
                    && getElementDescriptor(it).kind == other.getElementDescriptor(it).kind
        }
        )

    /**
     * The hash is the parent's hash multiplied by 31.
     */
    override fun hashCode(): Int = super.hashCode() * 31
}
