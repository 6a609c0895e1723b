/*
 * Plain exception with a fixed message that a wrong Wi-Fi password was used.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class WrongWifiPasswordException() : Exception(
    "Device couldn't connect to the Wi-Fi because of wrong password"
)
