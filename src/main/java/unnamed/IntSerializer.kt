/*
 * Serializes an Int by passing it straight to the encoder's encodeInt and reads one back with
 * decodeInt. Its descriptor carries the serial name kotlin.Int.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object IntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor =
        exc("kotlin.Int", ywc.f.a)

    override fun deserialize(decoder: Decoder): Int {
        return decoder.decodeInt()
    }

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }
}
