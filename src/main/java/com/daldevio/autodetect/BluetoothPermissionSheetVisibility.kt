/*
 * Lists the three display states of a Bluetooth permission sheet.
 */
package com.daldevio.autodetect

enum class BluetoothPermissionSheetVisibility {
    HIDDEN,
    TRY_LAUNCH_PERMISSION_REQUEST,
    VISIBLE;
}
