package unnamed

/**
 * What the get ready screen's layout calls (callbacks): begin the set-up (Bluetooth permission) and the reset button hint.
 */
interface GetReadyCallbacks {
    fun onRequestBluetoothPermission()
    fun onResetButtonClicked()
}
