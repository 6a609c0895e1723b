/*
 * Shared BLE constants: default and CBOR MTU sizes, the ATT header byte count, single-byte OTA
 * markers and a minimum operation delay.
 */
package com.daldevio.bleapi.base.utility

import androidx.annotation.Keep

@Keep
object Constants {

    const val DEFAULT_MTU = 27

    const val CBOR_MTU = 19
    const val NUMBER_OF_ATT_HEADER_BYTES = 3

    const val OTA_START = 0x01.toByte()
    const val PREFIX_MASK = 0x00000003.toByte()
    const val OTA_STOP = 0x04.toByte()

    // Minimum time between consecutive operations.
    const val MIN_OP_DELAY = 75L
}
