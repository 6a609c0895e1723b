/*
 * Holds advertised service UUID strings and the firmware version numbers that decoders compare
 * against to tell model variants apart.
 */
package com.daldevio.bluetoothbase

object FirmwareConstants {
    const val PURA_BLUFI_V2_HOME_SERVICE_UUID = "9b2dbc93-928b-430e-9434-12c06001485c"

    const val PURA_BLUFI_V1_WALL_SERVICE_UUID = "0000FFFF-0000-1000-8000-00805F9B34FB"

    const val PURA_CAR_SERVICE_UUID = "effc7a09-9889-44b0-a80b-1ee079591945"

    const val CAR_PRO_DIFFUSER_VERSION = 27

    const val PURA_5_DIFFUSER_VERSION = 35
}
