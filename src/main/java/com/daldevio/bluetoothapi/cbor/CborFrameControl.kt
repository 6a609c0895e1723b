/*
 * Position a CBOR fragment takes within a message, from single to last.
 */
package com.daldevio.bluetoothapi.cbor

enum class CborFrameControl {

    SINGLE_FRAGMENT,

    FIRST_FRAGMENT,

    CONSECUTIVE_FRAGMENT,

    LAST_FRAGMENT
}
