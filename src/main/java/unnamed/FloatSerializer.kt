/*
 * Serializes Float as a primitive FLOAT under the serial name "kotlin.Float", writing the value
 * straight through encodeFloat and reading it back unchanged with decodeFloat.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object FloatSerializer : KSerializer<Float> {
    override val descriptor: SerialDescriptor = PrimitiveDescriptor("kotlin.Float", PrimitiveKind.FLOAT)

    override fun deserialize(decoder: Decoder): Float {
        return decoder.decodeFloat()
    }

    override fun serialize(encoder: Encoder, value: Float) {
        encoder.encodeFloat(value)
    }
}
