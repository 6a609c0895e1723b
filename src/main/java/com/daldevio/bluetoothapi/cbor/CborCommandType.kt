/*
 * Kinds of CBOR command the Bluetooth API can send to a device.
 */
package com.daldevio.bluetoothapi.cbor

import com.fasterxml.jackson.annotation.JsonValue

internal enum class CborCommandType {
    SET_SECURITY_MODE,
    GET_DEVICE_DETAILS,
    SCAN_FOR_WIFI,
    SEND_ROOT_CA,
    SEND_CERT,
    SEND_PRIVATE_KEY,
    SETUP_FLEET_PROVISIONING,
    SETUP_UID,
    SETUP_ENV,
    SETUP_WIFI,
    DISCONNECT_AP,
    CONNECT_AP,
    GET_WIFI_STATUS,
    SET_PROVISION_STATE,
    GET_THING_NAME;
    /**
     * Jackson writes each constant as its ordinal, so inserting or reordering constants changes
     * the integers written.
     */
    @JsonValue fun toValue(): Int = ordinal
}
