/*
 * Converts a LocalDateTime to and from its ISO text so that kotlinx.serialization stores it as a
 * plain string.
 */
package com.daldevio.base.utility

import java.time.LocalDateTime

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LocalDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        // toString leaves out the seconds when they and the nanoseconds are zero.
        val str = value.toString()
        encoder.encodeString(str)
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        val str = decoder.decodeString()
        // parse accepts the form without seconds and throws DateTimeParseException on other text.
        return LocalDateTime.parse(str)
    }
}
