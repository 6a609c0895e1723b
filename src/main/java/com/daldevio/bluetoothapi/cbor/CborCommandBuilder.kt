package com.daldevio.bluetoothapi.cbor

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable

import unnamed.Observable

class CborCommandBuilder<T> : Loggable {

    /**
     * Always null here, and so is fileName, for Loggable.
     */
    override val domain: Domain? = null

    override val fileName: String? = null

    private val notifications: Observable<ByteArray>? = null
}
