/*
 * App event for the Bluetooth primer's outcome, sending only the lowercased permission state, with
 * the device id defaulting to empty.
 */
package com.daldevio.base.analytics

class BluetoothPrimer(
    state: PermissionState,
    deviceId: String = ""
) : DefaultAppEvent(
    "Bluetooth Primer",
    deviceId,
    properties = mapOf("state" to state.name.lowercase())
)
