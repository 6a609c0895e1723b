package unnamed

/** The set-up step names the legacy regular set-up files use for the BLE configuration steps. */
typealias ConfigStep = com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
