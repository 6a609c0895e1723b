package unnamed

import com.daldevio.bleapi.base.BLEDeviceManager
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.utility.Constants
import com.daldevio.bleapi.car.utility.Constants.CAR_BLE_OTA_CONNECTION_TIMEOUT_IN_MILLIS
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Runs the car diffuser's firmware update over its OTA characteristics: chunks fill the connection's
 * MTU less the ATT header, each write waits at most twice the OTA connection timeout, and progress
 * is published about once a second.
 */
suspend fun BLEDeviceManager.executeOTA(
    bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
    otaDataCharacteristic: BLEDeviceInteractionCharacteristic.Writable.Empty,
    otaCtrlCharacteristic: BLEDeviceInteractionCharacteristic.Writable.Empty,
    otaData: ByteArray,
) = performOta(
    bleDeviceConnectivityState = bleDiffuserConnectivityState,
    otaData = otaDataCharacteristic,
    otaControl = otaCtrlCharacteristic,
    data = otaData,
    mtu = bleDiffuserConnectivityState.mtu - Constants.NUMBER_OF_ATT_HEADER_BYTES,
    reconnectionTimeout = CAR_BLE_OTA_CONNECTION_TIMEOUT_IN_MILLIS.milliseconds,
    progressUpdateDelay = 1.seconds,
)
