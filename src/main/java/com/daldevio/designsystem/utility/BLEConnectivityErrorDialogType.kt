/*
 * Kinds of BLE connectivity error dialog; GENERAL is the details class default.
 */
package com.daldevio.designsystem.utility

enum class BLEConnectivityErrorDialogType {
    GENERAL,
    RECONNECT,
    RESTART_SETUP
}
