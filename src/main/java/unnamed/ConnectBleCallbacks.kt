package unnamed

/**
 * Clicks of the BLE connect screen (layout connect_ble and its device list).
 */
interface ConnectBleCallbacks {
    fun onDeviceSelected(bleDeviceEntity: DeviceItemViewModel)
    fun onRetryClicked()
    fun onSuccess()
}
