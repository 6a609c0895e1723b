/*
 * Plain exception with a fixed message that the Wi-Fi connection failed.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class ConnectionNotSuccessfulException() : Exception(
    "Device couldn't connect to the Wi-Fi"
)
