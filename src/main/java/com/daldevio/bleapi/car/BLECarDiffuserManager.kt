/*
 * Declares what a client uses to drive a car diffuser over BLE: connecting and disconnecting,
 * watching connectivity and OTA progress as state flows, building command descriptors and passing
 * them to executeCommand. Every command builder takes a Connected state, so a caller must already
 * hold a connected state before it can build a command. Builders marked @Throws declare
 * BLECharacteristicNotSupportedException or BLEServiceNotSupportedException, which Java callers
 * must catch or declare. The interface extends KoinComponent, so an implementation can resolve its
 * dependencies through Koin.
 */
package com.daldevio.bleapi.car

import android.net.Uri

import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEDeviceNotifyCommandInfo
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.exception.BLECharacteristicNotSupportedException
import com.daldevio.bleapi.base.entities.exception.BLEServiceNotSupportedException
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.services.SetFragranceIntensityWriteCommandInfo
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo
import com.daldevio.bleapi.car.services.SetRunningModeCommandInfo

import com.daldevio.bleapi.base.entities.OTAStatus
import org.koin.core.component.KoinComponent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Only suspend members need a coroutine; the builders and executeCommand are plain calls.
 */
interface BLECarDiffuserManager : KoinComponent {
    /**
     * A StateFlow always holds a value, so a new collector gets the current connectivity state at
     * once and then each change.
     */
    val carDiffuserConnectivityState: StateFlow<BLEDeviceConnectivityState>
    /**
     * OTA progress of performOta and performOTA.
     */
    val carDiffuserOTAUpdateState: StateFlow<OTAStatus>
    fun tryRefreshGatt()
    /**
     * Must be called from a coroutine. The Boolean is the only outcome this signature reports;
     * false also when no connection was made within timeout milliseconds.
     */
    suspend fun connect(bleDeviceAddress: BLEDeviceAddress, timeout: Long): Boolean
    /**
     * The returned Flow carries Notification.Success with the parsed response, or
     * Notification.Error.
     */
    fun <T : Response> acquireBatteryPercentChangeNotification(info: NotificationInfo<T>): Flow<Notification>
    /**
     * Same shape as the battery variant; T is the Response subtype that the given NotificationInfo
     * is typed with.
     */
    fun <T : Response> acquireCharacteristicChangedNotification(info: NotificationInfo<T>): Flow<Notification>
    /**
     * Takes the address as a plain String, not a BLEDeviceAddress. It does not suspend, so it can
     * be called outside a coroutine.
     */
    fun isConnectedToBLEDevice(bleDiffuserMACAddress: String): Boolean
    fun closeGATT()
    /**
     * Suspends like connect, bounded by a timeout in milliseconds of type Long, and reports only a
     * Boolean.
     */
    suspend fun disconnect(timeout: Long): Boolean

    /**
     * Takes a deviceId String rather than a Connected state, so the signature does not require an
     * open connection.
     */
    suspend fun forgetCarDiffuser(deviceId: String): Boolean

    /**
     * The Connected parameter type prevents building this command from any other connectivity
     * state.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createGetCarDiffuserDetailsCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo

    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createGetCarDiffuserFragranceDetailsCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo

    /**
     * Returns BLEDeviceNotifyCommandInfo, whereas createNotifyBatteryInfoCommand below returns
     * BLEDeviceWriteNotifyCommandInfo. The two battery builders are not interchangeable where the
     * type matters.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createNotifyCarDiffuserBatteryInfo(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceNotifyCommandInfo
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createNotifyBatteryInfoCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    fun createGetFragranceCartridgeIdCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        diffuserFwVersion: String?
    ): BLEDeviceWriteNotifyCommandInfo
    /**
     * Shares the nullable firmware-version parameter with the cartridge-id builder, but declares
     * both exceptions.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createGetSerialIdCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        diffuserFwVersion: String?
    ): BLEDeviceWriteNotifyCommandInfo

    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createNotifyFragranceIntensityCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo

    /**
     * Uses the FragranceIntensity enum from SetFragranceIntensityCommandInfo and returns a
     * write-notify descriptor.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createSetFragranceIntensityCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        fragranceIntensity: SetFragranceIntensityCommandInfo.FragranceIntensity
    ): BLEDeviceWriteNotifyCommandInfo

    /**
     * Takes a different FragranceIntensity enum, from SetFragranceIntensityWriteCommandInfo, and
     * returns BLEDeviceWriteCommandInfo. Values of the two intensity enums cannot be swapped
     * between the two builders.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createSetFragranceIntensityWriteCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        fragranceIntensity: SetFragranceIntensityWriteCommandInfo.FragranceIntensity
    ): BLEDeviceWriteCommandInfo

    /**
     * Returns the general BLEDeviceCommunicationInfo rather than a specific subtype, so writeOnly
     * can select which kind is built. Declares no exceptions.
     */
    fun createSetDiffuserNameCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        diffuserName: String, writeOnly: Boolean
    ): BLEDeviceCommunicationInfo

    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createGetLEDBrightnessCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    /**
     * Follows the setter pattern: a typed value plus writeOnly, returning the general
     * BLEDeviceCommunicationInfo.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createSetLEDBrightnessCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        ledBrightnessModifier: SetLEDBrightnessCommandInfo.Modifier, writeOnly: Boolean
    ): BLEDeviceCommunicationInfo

    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createGetRunningModeCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    /**
     * Same setter pattern, with a SetRunningModeCommandInfo.Mode value.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createSetRunningModeCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        runningMode: SetRunningModeCommandInfo.Mode, writeOnly: Boolean
    ): BLEDeviceCommunicationInfo

    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createGetMotionSensitivityCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    /**
     * Same setter pattern, with a SetMotionSensitivityCommandInfo.Sensitivity value.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createSetMotionSensitivityCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        sensitivity: SetMotionSensitivityCommandInfo.Sensitivity, writeOnly: Boolean
    ): BLEDeviceCommunicationInfo

    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createGetOnBoardedFlagCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    /**
     * Takes no flag value; setting and clearing are separate builders rather than one with a
     * Boolean.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createSetOnboardedFlagCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createClearOnboardedFlagCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    /**
     * Builds a write-notify descriptor like the getters and declares both exceptions.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    fun createSetOTAModeCommand(bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected): BLEDeviceWriteNotifyCommandInfo
    /**
     * Takes no arguments and returns nothing, so the caller gets no sign of whether a process was
     * running.
     */
    fun cancelOTAUpdateProcess()

    /**
     * Returns Unit, so this call hands no result back to the caller.
     */
    fun executeCommand(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        bleDiffuserCommandInfo: BLEDeviceCommunicationInfo
    )

    /**
     * This variant takes no Connected state. It addresses the diffuser by its name in OTA mode and
     * reads firmware from a Uri.
     */
    fun performOta(
        diffuserNameInOTAMode: String,
        otaZipFileURI: Uri
    )

    /**
     * Unlike performOta, it requires a Connected state and takes the firmware image as bytes
     * already in memory. It declares only BLECharacteristicNotSupportedException.
     */
    @Throws(BLECharacteristicNotSupportedException::class)
    fun performOTA(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        otaData: ByteArray
    )
}
