/*
 * Serializes UByte as an inline wrapper over a Byte, so formats see a plain byte primitive.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [UByte].
 * It unwraps [UByte] into a primitive [Byte] before serialization.
 */
public object UByteSerializer : KSerializer<UByte> {
    public override val descriptor: SerialDescriptor =
        InlinePrimitiveDescriptor("kotlin.UByte", Byte.serializer())

    public override fun serialize(encoder: Encoder, value: UByte) {
        // toByte keeps the bits, so 200u is encoded as -56, and toUByte on decode turns -56 back
        // into 200u.
        encoder.encodeInline(descriptor).encodeByte(value.toByte())
    }

    public override fun deserialize(decoder: Decoder): UByte {
        return decoder.decodeInline(descriptor).decodeByte().toUByte()
    }
}
