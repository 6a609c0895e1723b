/*
 * Encodes and decodes CBOR through one Jackson mapper with Kotlin support, which is created lazily
 * on first call and then reused.
 */
package com.daldevio.bleapi.base.cbor

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.cbor.databind.CBORMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.daldevio.bleapi.base.entities.Response

class CBORHelperImpl : CBORHelper {
    private val cborMapper: ObjectMapper
           by lazy { CBORMapper().registerKotlinModule() }

    override fun encode(command: Any): ByteArray =
        cborMapper.writeValueAsBytes(command)

    @Suppress("unchecked_cast")
    override fun <T : Response> decode(data: ByteArray, clazz: Class<T>): T =
        cborMapper.readValue(data, clazz)
}
