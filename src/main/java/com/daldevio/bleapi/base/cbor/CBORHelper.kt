/*
 * Converts commands to bytes and bytes back to Response types.
 */
package com.daldevio.bleapi.base.cbor

import com.daldevio.bleapi.base.entities.Response

interface CBORHelper {
    fun encode(command: Any): ByteArray
    fun <T: Response> decode(data: ByteArray, clazz: Class<T>): T
}
