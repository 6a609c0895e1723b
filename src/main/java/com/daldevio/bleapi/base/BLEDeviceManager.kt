package com.daldevio.bleapi.base

import android.net.Uri
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.exception.OutOfOrderGattCallbackException
import kotlin.time.Duration
import unnamed.h89
import unnamed.iv3
import unnamed.l97
import unnamed.p8g

/**
 * Only connect and disconnect change the connection itself. BLEDeviceConnectivityStateProvider
 * adjusts connection-related properties only.
 */
interface BLEDeviceManager {
    val deviceConnectivityState: p8g<BLEDeviceConnectivityState?>
    val bleDeviceOTAUpdateState: p8g<BLEDeviceOTAUpdateState>
    var bleCommandExecutionJob: h89?
    var otaBLECommandExecutionJob: h89?
    fun executeCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        bleDeviceCommandInfo: BLEDeviceCommunicationInfo
    )

    fun <T : Response> acquire(
        info: NotificationInfo<T>
    ): l97<DeviceNotificationValueChangedErrorMetrics<T>?>

    fun <T : Response> acquireBatteryPercent(
        info: NotificationInfo<T>
    ): l97<DeviceNotificationValueChangedErrorMetrics<T>?>

    fun acquireBLEConnectionStateChange(): l97<Boolean>
    /**
     * Success is reported through the returned Boolean.
     */
    suspend fun connect(bleDeviceAddress: BLEDeviceAddress): Boolean
    suspend fun disconnect(timeout: Long): Boolean
    suspend fun subscribe(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Subscribable,
        dispatcher: iv3
    ): BLEGATTCallbackResponse

    @Throws(OutOfOrderGattCallbackException::class)
    suspend fun read(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Readable,
        dispatcher: iv3
    ): BLEGATTCallbackResponse

    suspend fun write(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Writable.Empty,
        command: Any,
        mtu: Int,
        dispatcher: iv3
    ): List<BLEGATTCallbackResponse.OnCharacteristicWrite>

    fun tryRefreshGatt()
    fun closeGATT()
    fun performOta(
        diffuserNameInOTAMode: String,
        otaZipFileURI: Uri
    )

    fun cancelOTAUpdateProcess()
    /**
     * Unlike the overload above, this one suspends and takes the image bytes directly, with the
     * timeout and delay given as Durations.
     */
    suspend fun performOta(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        otaData: BLEDeviceInteractionCharacteristic.Writable.Empty,
        otaControl: BLEDeviceInteractionCharacteristic.Writable.Empty,
        data: ByteArray,
        mtu: Int,
        reconnectionTimeout: Duration,
        progressUpdateDelay: Duration
    )
}
