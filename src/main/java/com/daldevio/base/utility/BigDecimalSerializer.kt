/*
 * Serializes BigDecimal as a JSON string rather than a number, so decimal values keep their exact
 * digits through kotlinx.serialization.
 */
package com.daldevio.base.utility

import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BigDecimalSerializer : KSerializer<BigDecimal> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): BigDecimal {
        // The BigDecimal constructor throws NumberFormatException for text that is not a decimal
        // number.
        return BigDecimal(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        // toPlainString avoids exponent notation: a value with unscaled 5 and scale -2 is written
        // as "500", not "5E+2".
        encoder.encodeString(value.toPlainString())
    }
}
