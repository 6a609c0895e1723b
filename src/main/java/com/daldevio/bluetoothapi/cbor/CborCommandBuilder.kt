/*
 * Implements Loggable with the BLUETOOTHAPI domain and a fixed file name tag, and declares a
 * private nullable stream of notification byte arrays.
 */
package com.daldevio.bluetoothapi.cbor

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import io.reactivex.Observable

class CborCommandBuilder<T> : Loggable {

    override val domain: Domain = Domain.BLUETOOTHAPI

    override val fileName: String = "CborCommandBuilder"

    private val notifications: Observable<ByteArray>? = null
}
