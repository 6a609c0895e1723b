/*
 * Encodes ULong inline as a Long with the same bits, so ULong.MAX_VALUE is written as -1 and
 * decoded back to ULong.MAX_VALUE.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ULongSerializer : KSerializer<ULong> {
    /**
     * Named kotlin.ULong, wrapping Long's serializer.
     */
    override val descriptor: SerialDescriptor =
        inlinePrimitiveDescriptor("kotlin.ULong", Long.serializer())

    override fun deserialize(decoder: Decoder): ULong {
        return decoder.decodeInline(descriptor).decodeLong().toULong()
    }

    override fun serialize(encoder: Encoder, value: ULong) {
        return encoder.encodeInline(descriptor).encodeLong(value.toLong())
    }
}
