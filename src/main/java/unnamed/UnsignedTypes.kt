/*
 * Recognizes two kinds of inline descriptor. One property matches InlineDescriptors.named. The
 * other matches any of the four unsigned integer serializers' descriptors by set lookup.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

private val unsignedDescriptors = setOf(
    UInt.serializer().descriptor,
    ULong.serializer().descriptor,
    UByte.serializer().descriptor,
    UShort.serializer().descriptor
)

internal val SerialDescriptor.isNamedInlineDescriptor: Boolean
    get() = isInline && this == InlineDescriptors.named

internal val SerialDescriptor.isUnsignedInlineDescriptor: Boolean
    get() = isInline && unsignedDescriptors.contains(this)
