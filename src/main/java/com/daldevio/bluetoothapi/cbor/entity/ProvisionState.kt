/*
 * Lists provisioning states, each exposing its declaration position as a byte.
 */
package com.daldevio.bluetoothapi.cbor.entity

internal enum class ProvisionState
{
    UNKNOWN,
    PROVISION,
    INIT,
    CONNECTED,
    RESTART,
    STOP;

    val ordinalByte: Byte
        get() = ordinal.toByte()
    }
