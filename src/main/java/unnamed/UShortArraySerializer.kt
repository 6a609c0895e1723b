/*
 * Serializes UShortArray as a primitive array of UShort elements by building on
 * PrimitiveArraySerializerBase. Values are written through toShort and read back through toUShort,
 * so 65535 is encoded as -1.
 */
package unnamed

import kotlinx.serialization.KSerializer

@ExperimentalUnsignedTypes
public object UShortArraySerializer : KSerializer<UShortArray>, PrimitiveArraySerializerBase<UShort, UShortArray, UShortBuffer>(
    Collections2.serializerFor(UShort.Companion)
) {
    override fun UShortArray.collectionSize(): Int = size

    override fun UShortArray.toBuilder(): UShortBuffer = UShortBuffer(this)

    override fun empty(): UShortArray = UShortArray(0)

    override fun readElementInto(decoder: kotlinx.serialization.encoding.c, index: Int, builder: UShortBuffer, checkIndex: Boolean) {
        builder.append(decoder.r(descriptor, index).s().toUShort())
    }

    override fun writeContent(encoder: kotlinx.serialization.encoding.d, content: UShortArray, size: Int) {
        // Writes only the first size elements, each at its own index in the descriptor.
        for (i in 0 until size) encoder.e(descriptor, i).p(content[i].toShort())
    }
}
