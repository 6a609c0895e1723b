/*
 * Declares the contract for working with a BLE device. Connectivity and OTA progress are published
 * as StateFlows, while GATT operations, notification streams and OTA updates are offered as
 * suspend functions and Flows. executeCommand, read, write and subscribe all take a Connected
 * state value, so a caller must hold one before calling them.
 */
package com.daldevio.bleapi.base

import android.net.Uri
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.exception.OutOfOrderGattCallbackException
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
interface BLEDeviceManager {
    val deviceConnectivityState: StateFlow<BLEDeviceConnectivityState>
    val bleDeviceOTAUpdateState: StateFlow<OTAStatus>
    /**
     * A setter and getter pair for a command job held by the implementation; the OTA job has its
     * own separate pair.
     */
    fun setBleCommandExecutionJob(bleCommandExecutionJob: Job?)
    fun getBleCommandExecutionJob(): Job?
    fun setOtaBLECommandExecutionJob(otaBLECommandExecutionJob: Job?)
    fun getOtaBLECommandExecutionJob(): Job?
    fun executeCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        bleDeviceCommandInfo: BLEDeviceCommunicationInfo
    )

    /**
     * acquire and acquireBatteryPercent take the same NotificationInfo type and both return a
     * Notification flow.
     */
    fun <T : Response> acquire(
        info: NotificationInfo<T>
    ): Flow<Notification>

    fun <T : Response> acquireBatteryPercent(
        info: NotificationInfo<T>
    ): Flow<Notification>

    fun acquireBLEConnectionStateChange(): Flow<BLEDeviceConnectivityState>
    /**
     * connect and disconnect report their outcome as a Boolean; disconnect takes its timeout as a
     * plain Long, and the signature does not give its unit.
     */
    suspend fun connect(bleDeviceAddress: BLEDeviceAddress): Boolean
    suspend fun disconnect(timeout: Long): Boolean
    /**
     * The dispatcher defaults to LocalDispatchers.IO here and in read and write; callers may pass
     * another.
     */
    suspend fun subscribe(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Subscribable,
        dispatcher: CoroutineDispatcher = LocalDispatchers.IO
    ): BLEGATTCallbackResponse

    /**
     * Declares the checked exception for Java callers, since Kotlin does not check exceptions.
     */
    @Throws(OutOfOrderGattCallbackException::class)
    suspend fun read(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Readable,
        dispatcher: CoroutineDispatcher = LocalDispatchers.IO
    ): BLEGATTCallbackResponse

    /**
     * command is typed Any, and the caller supplies the packet size mtu.
     */
    suspend fun write(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Writable.Empty,
        command: Any,
        mtu: Int,
        dispatcher: CoroutineDispatcher = LocalDispatchers.IO
    ): List<BLEGATTCallbackResponse.OnCharacteristicWrite>

    fun isConnectedToBLEDevice(bleDeviceMACAddress: String): Boolean
    fun tryRefreshGatt()
    fun closeGATT()
    /**
     * This performOta overload does not suspend and starts from a device name and a zip file Uri.
     * The suspending overload below takes raw bytes, the OTA data and control characteristics, and
     * timing durations.
     */
    fun performOta(
        diffuserNameInOTAMode: String,
        otaZipFileURI: Uri
    )

    fun cancelOTAUpdateProcess()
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
