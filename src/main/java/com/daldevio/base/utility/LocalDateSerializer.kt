/*
 * Converts a LocalDate to and from its ISO text so that kotlinx.serialization stores dates as
 * plain strings.
 */
package com.daldevio.base.utility

import java.time.LocalDate

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

/**
 * Custom serializer for [LocalDate]
 */
object LocalDateSerializer : KSerializer<LocalDate> {
    /**
     * The primitive STRING kind makes formats such as JSON write a bare string, not an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LocalDate", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDate) {
        val str = value.toString()
        encoder.encodeString(str)
    }

    override fun deserialize(decoder: Decoder): LocalDate {
        val str = decoder.decodeString()
        // Throws DateTimeParseException for text that is not an ISO year-month-day.
        return LocalDate.parse(str)
    }
}
