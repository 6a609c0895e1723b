/*
 * Implements a KSerializer for kotlin.time.Duration under the serial name "kotlin.time.Duration".
 * deserialize and serialize pass straight through to decodeDuration and encodeDuration, which
 * other code can also call directly.
 */
package unnamed

import kotlin.time.Duration
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DurationSerializer : KSerializer<Duration> {

    override val descriptor: SerialDescriptor =
        exc("kotlin.time.Duration", ywc.i)

    fun decodeDuration(decoder: Decoder): Duration = Duration.d(decoder.A())
    fun encodeDuration(encoder: Encoder, value: Duration) = encoder.F(value.Q())

    override fun deserialize(decoder: Decoder): Duration =
        decodeDuration(decoder)

    override fun serialize(encoder: Encoder, value: Duration): Unit =
        encodeDuration(encoder, value)
}
