package com.daldevio.base.utility

import java.time.LocalDate

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import unnamed.iaj
import unnamed.xvf

/**
 * Custom serializer for [LocalDate]
 */
object LocalDateSerializer : KSerializer<LocalDate> {
    override val descriptor: SerialDescriptor =
        iaj.c("LocalDate", xvf.i.a)

    override fun serialize(encoder: Encoder, value: LocalDate) {
        val str = value.toString()
        encoder.encodeString(str)
    }

    /**
     * Only the ISO form that serialize writes parses back; any other text throws
     * DateTimeParseException.
     */
    override fun deserialize(decoder: Decoder): LocalDate {
        val str = decoder.decodeString()
        return LocalDate.parse(str)
    }
}
