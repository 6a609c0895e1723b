/*
 * Holds a BLE device's last finished config step, three Boolean flags and a nullable deviceId.
 */
package unnamed

import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum

data class DeviceConfigInfo(
    val finishedConfigStep: BleDeviceConfigStepEnum,
    val isAwsEnabled: Boolean,
    val isChangingWifi: Boolean,
    val isEncryptionEnabled: Boolean,
    val deviceId: String?
)
