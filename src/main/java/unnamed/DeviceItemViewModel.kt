package unnamed

/**
 * One diffuser of the connect screen's list: the BLE scan result it stands for.
 */
class DeviceItemViewModel(val info: ScannedBleDevice)
