package com.daldevio.bluetoothapi.blufi

/**
 * BluFi response types.
 */
internal enum class BlufiResponseType(val byte: Byte){
    /**
     * -1 is the byte 0xFF in Kotlin's signed Byte.
     */
    ERROR(-1),
    UNKNOWN(0x00),
}
