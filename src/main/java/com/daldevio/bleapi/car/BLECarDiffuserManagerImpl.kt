/*
 * Wraps a generic BLE device manager so callers can drive a car diffuser. Connectivity and OTA
 * state, connect, disconnect, GATT closing and refreshing, and notification acquisition are passed
 * straight to the wrapped manager. The create*Command factories read the services discovered in a
 * Connected state, find the command and response characteristics, and wrap them in command-info
 * objects. When a service or characteristic cannot be found they throw a not-supported exception.
 * The expected order is: obtain a Connected state, build a command from it, then hand both to
 * executeCommand, which runs the work in a background coroutine whose Job is given to the manager.
 * The two OTA entry points launch their work the same way but register it with the manager's OTA
 * job setter instead.
 */
package com.daldevio.bleapi.car

import android.net.Uri

import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.BLEDeviceManager
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState.Connected
import com.daldevio.bleapi.base.entities.BLEDeviceNotifyCommandInfo
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.exception.BLECharacteristicNotSupportedException
import com.daldevio.bleapi.base.entities.exception.BLEServiceNotSupportedException
import com.daldevio.bleapi.base.utility.writable
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID
import com.daldevio.bleapi.car.entities.BLECarDiffuserServiceUUID
import com.daldevio.bleapi.car.services.BLECarDiffuserBatteryService
import com.daldevio.bleapi.car.services.BLECarDiffuserNotOnboardedService
import com.daldevio.bleapi.car.services.ClearOnBoardedFlagCommandInfo
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.bleapi.car.services.FragranceDetailsCommandInfo
import com.daldevio.bleapi.car.services.GetFragranceCartridgeIdCommandInfo
import com.daldevio.bleapi.car.services.GetLEDBrightnessCommandInfo
import com.daldevio.bleapi.car.services.GetMotionSensitivityCommandInfo
import com.daldevio.bleapi.car.services.GetOnBoardedFlagCommandInfo
import com.daldevio.bleapi.car.services.GetRunningModeCommandInfo
import com.daldevio.bleapi.car.services.GetSerialIdCommandInfo
import com.daldevio.bleapi.car.services.NotifyBatteryInfoCommandInfo
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import com.daldevio.bleapi.car.services.NotifyFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.services.SetDiffuserNameCommandInfo
import com.daldevio.bleapi.car.services.SetDiffuserNameWriteCommandInfo
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.services.SetFragranceIntensityWriteCommandInfo
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo
import com.daldevio.bleapi.car.services.SetLEDBrightnessWriteCommandInfo
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo
import com.daldevio.bleapi.car.services.SetMotionSensitivityWriteCommandInfo
import com.daldevio.bleapi.car.services.SetOTAModeCommandInfo
import com.daldevio.bleapi.car.services.SetOnBoardedFlagCommandInfo
import com.daldevio.bleapi.car.services.SetRunningModeCommandInfo
import com.daldevio.bleapi.car.services.SetRunningModeWriteCommandInfo
import com.daldevio.bleapi.car.utility.isCommandSupported

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import org.koin.core.component.KoinComponent

import com.daldevio.datasources.repositories.CarDiffuserRepository
import unnamed.executeOTA

/**
 * Holds only the wrapped manager and a lazily injected repository, and neither field is ever
 * reassigned. Every method either forwards to bleDiffuserManager, builds an immutable command-info
 * value from the Connected state it is given, or launches a coroutine. The class therefore keeps
 * no connection, command or OTA state of its own between calls.
 */
class BLECarDiffuserManagerImpl(
    private val bleDiffuserManager: BLEDeviceManager
) : BLECarDiffuserManager, KoinComponent {

    /**
     * This is a Koin lazy delegate resolved from UserManager.getUserScope() on first access. In the
     * shown code that is the first forgetCarDiffuser call, so the user scope must be open by then.
     * Constructing this class does not touch it.
     */
    private val carDiffuserRepository: CarDiffuserRepository by UserManager.getUserScope().inject()
    
    /**
     * Initialised once, when this object is built, by reading the manager's
     * deviceConnectivityState property. Observers of this field get whatever object the manager
     * exposed at that moment, and this class never reassigns the field afterwards.
     */
    override val carDiffuserConnectivityState = bleDiffuserManager.deviceConnectivityState
    /**
     * Read once from the manager at construction, like the connectivity state above. This is the
     * state that performOTA, performOta and cancelOTAUpdateProcess are expected to affect, but
     * every change to it comes from the manager, not from this class.
     */
    override val carDiffuserOTAUpdateState = bleDiffuserManager.bleDeviceOTAUpdateState

    /**
     * Forwarded unchanged. This class never stores the OTA Job it launches; it only passes it to
     * setOtaBLECommandExecutionJob, so anything this call cancels is located and managed by the
     * wrapped manager.
     */
    override fun cancelOTAUpdateProcess() = bleDiffuserManager.cancelOTAUpdateProcess()

    /**
     * Forwarded unchanged. After the GATT is closed, a Connected state captured earlier may still
     * be handed to the factories below, which only read its services and do not check whether the
     * link is still open.
     */
    override fun closeGATT() = bleDiffuserManager.closeGATT()

    /**
     * Suspends until the manager reports a result, and returns its Boolean unchanged, or false
     * when timeout milliseconds pass first.
     */
    override suspend fun connect(bleDeviceAddress: BLEDeviceAddress, timeout: Long): Boolean {
        // If the manager's connect is still running when the timeout elapses, withTimeoutOrNull
        // cancels it and returns null, which the elvis turns into false. For example, timeout =
        // 5000 with no answer after five seconds gives false. A timeout of zero or less returns
        // null at once, so connect is not called and the result is false.
        return withTimeoutOrNull(timeout) { bleDiffuserManager.connect(bleDeviceAddress) } ?: false
    }

    /**
     * Builds a write-then-notify command. The request is written to the onboarding command
     * characteristic and the reply is expected on the onboarding response characteristic of the
     * same service. What bytes are sent is decided by ClearOnBoardedFlagCommandInfo, not here.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createClearOnboardedFlagCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        // The with block turns the Connected state into the receiver, so the bare name services
        // below means that state's discovered service list.
        with (bleDeviceConnectivityState) {
            // A null from BLECarDiffuserNotOnboardedService.from stops the method here with
            // BLEServiceNotSupportedException, before any characteristic is looked at. The caller
            // then only learns that the service is missing, not which characteristics would also
            // have been absent.
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return ClearOnBoardedFlagCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Uses the same service and characteristic lookup as the clear-onboarded-flag factory, with
     * the same exceptions raised in the same order. The only difference is the wrapper,
     * DiffuserDetailsCommandInfo, which defines the request payload and how the reply is read.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createGetCarDiffuserDetailsCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            // The result is typed as BLEDeviceWriteNotifyCommandInfo, so executeCommand accepts it
            // like any other write-with-response command.
            return DiffuserDetailsCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Same lookup and failure order as the other write-notify factories.
     * FragranceDetailsCommandInfo receives the onboarding command and response characteristics and
     * decides the payload itself.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createGetCarDiffuserFragranceDetailsCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return FragranceDetailsCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Unlike the plain factories, this one first checks the diffuser firmware version. A null,
     * empty or unsupported version fails before the service is even considered.
     */
    override fun createGetFragranceCartridgeIdCommand(bleDeviceConnectivityState: Connected, diffuserFwVersion: String?): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            // No elvis here, unlike the other factories, so the version check on the next line
            // always runs first and a failed version check wins over a missing service.
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services)
            // A null or empty version throws without calling isCommandSupported, so that extension
            // only ever sees a non-empty string. A version for which isCommandSupported returns
            // false against the threshold "9.1.14" also throws. Both cases use
            // BLECharacteristicNotSupportedException, the same type used for missing
            // characteristics.
            if (diffuserFwVersion.isNullOrEmpty() || !diffuserFwVersion.isCommandSupported("9.1.14")) {
                throw BLECharacteristicNotSupportedException("This BLE diffuser doesn't support this command")
            } else if (notOnboardedService == null) {
                throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            }
            // Both branches above throw, so from here on the compiler smart-casts
            // notOnboardedService to non-null. The lookup then continues exactly as in the ungated
            // factories.
            return GetFragranceCartridgeIdCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Reads the LED brightness with the standard write-notify pair from the not-onboarded service.
     * GetLEDBrightnessCommandInfo supplies the request and interprets the reply.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createGetLEDBrightnessCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return GetLEDBrightnessCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Same pattern for reading the motion sensitivity. Service absence is reported first, then the
     * command characteristic, then the response characteristic.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createGetMotionSensitivityCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return GetMotionSensitivityCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Builds the read-onboarded-flag command. Its construction matches the set and clear flag
     * factories; only the wrapper class differs, which fixes the operation sent to the device.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createGetOnBoardedFlagCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return GetOnBoardedFlagCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Reads the running mode with the shared command and response characteristics. The Set
     * counterpart further down can skip the response characteristic, but this read always needs
     * it.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createGetRunningModeCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return GetRunningModeCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Gated on firmware exactly like the cartridge id factory. The threshold string and the
     * evaluation order are the same: version first, then service, then command characteristic,
     * then response characteristic.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createGetSerialIdCommand(bleDeviceConnectivityState: Connected, diffuserFwVersion: String?): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services)
            // Example: version "" fails the isNullOrEmpty test, so the method throws
            // BLECharacteristicNotSupportedException even on a device whose services are all
            // present.
            if (diffuserFwVersion.isNullOrEmpty() || !diffuserFwVersion.isCommandSupported("9.1.14")) {
                throw BLECharacteristicNotSupportedException("This BLE diffuser doesn't support this command")
            } else if (notOnboardedService == null) {
                throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            }
            return GetSerialIdCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Although the name says Notify, this is built as a write-notify command on the onboarding
     * characteristics, not on the battery service. It writes a request through the command
     * characteristic and reads the reply from the response characteristic.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createNotifyBatteryInfoCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return NotifyBatteryInfoCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * The only factory that uses BLECarDiffuserBatteryService. It returns a notify-only command
     * built around one battery characteristic, with no command characteristic to write to, so the
     * result is a BLEDeviceNotifyCommandInfo rather than a write-notify one.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createNotifyCarDiffuserBatteryInfo(bleDeviceConnectivityState: Connected): BLEDeviceNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            // A null from BLECarDiffuserBatteryService.from ends the method here. The
            // not-onboarded service is never looked at, so a device that has only that service
            // still fails at this point.
            val batteryService = BLECarDiffuserBatteryService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return NotifyDiffuserBatteryInfo(
                bleDeviceNotifyCharacteristicInfo = batteryService.service.characteristics?.let {
                    BLECarDiffuserBatteryService.BatteryCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        batteryService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                )
            )
        }
    }

    /**
     * Like the battery-info command above, this is a write-notify pair on the onboarding
     * characteristics despite the Notify name. FragranceDetails, FragranceIntensity and the other
     * reads all share the same two characteristics and differ only in wrapper class.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createNotifyFragranceIntensityCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return NotifyFragranceIntensityCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    override fun createSetDiffuserNameCommand(bleDeviceConnectivityState: Connected, diffuserName: String, writeOnly: Boolean): BLEDeviceCommunicationInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            // The command characteristic is found before the branch because both variants need it.
            // A device without it fails whatever writeOnly is.
            val characteristic = notOnboardedService.service.characteristics?.let {
                BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                    bluetoothGattCharacteristicList = it,
                    notOnboardedService
                )
            } ?: throw BLECharacteristicNotSupportedException(
                "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
            )
            // With writeOnly false, the response characteristic is also required and its absence
            // throws. With writeOnly true it is never looked up, so a device lacking only the
            // response characteristic can still be sent the write-only name command.
            return if(!writeOnly) SetDiffuserNameCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                ),
                diffuserName = diffuserName
            ) else SetDiffuserNameWriteCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                diffuserName = diffuserName
            )
        }
    }

    /**
     * Write-with-response form of the fragrance intensity setter, needing both onboarding
     * characteristics. The write-only form is a separate method below, not a flag on this one.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createSetFragranceIntensityCommand(bleDeviceConnectivityState: Connected, fragranceIntensity: SetFragranceIntensityCommandInfo.FragranceIntensity): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return SetFragranceIntensityCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                ),
                fragranceIntensity = fragranceIntensity
            )
        }
    }

    /**
     * Write-only counterpart of the method above. It resolves only the command characteristic, so
     * only the service and that one characteristic can cause a throw. Its intensity parameter is
     * typed by SetFragranceIntensityWriteCommandInfo, so callers take the value from that class,
     * not from the write-notify one.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createSetFragranceIntensityWriteCommand(
        bleDeviceConnectivityState: Connected,
        fragranceIntensity: SetFragranceIntensityWriteCommandInfo.FragranceIntensity
    ): BLEDeviceWriteCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return SetFragranceIntensityWriteCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                fragranceIntensity = fragranceIntensity
            )
        }
    }

    /**
     * Follows the flag-switched pattern of the name setter. The same Modifier value is passed to
     * whichever variant is built, and the response characteristic is required only when writeOnly
     * is false.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createSetLEDBrightnessCommand(bleDeviceConnectivityState: Connected, ledBrightnessModifier: SetLEDBrightnessCommandInfo.Modifier, writeOnly: Boolean): BLEDeviceCommunicationInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            // Resolved once and shared by both variants, so the two returned objects always point
            // at the same command characteristic.
            val characteristic = notOnboardedService.service.characteristics?.let {
                BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                    bluetoothGattCharacteristicList = it,
                    notOnboardedService
                )
            } ?: throw BLECharacteristicNotSupportedException(
                "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
            )
            // Example: writeOnly = true returns SetLEDBrightnessWriteCommandInfo, and the response
            // characteristic lookup below never runs.
            return if (!writeOnly) SetLEDBrightnessCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                ),
                modifier = ledBrightnessModifier
            ) else SetLEDBrightnessWriteCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                modifier = ledBrightnessModifier
            )
        }
    }

    /**
     * Same structure as the LED brightness setter. The Sensitivity value is passed unchanged to
     * either variant, and only the write-notify variant needs the response characteristic.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createSetMotionSensitivityCommand(bleDeviceConnectivityState: Connected, sensitivity: SetMotionSensitivityCommandInfo.Sensitivity, writeOnly: Boolean): BLEDeviceCommunicationInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            val characteristic = notOnboardedService.service.characteristics?.let {
                BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                    bluetoothGattCharacteristicList = it,
                    notOnboardedService
                )
            } ?: throw BLECharacteristicNotSupportedException("This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}")
            // The negated flag is checked first: false builds the write-notify
            // SetMotionSensitivityCommandInfo, true builds SetMotionSensitivityWriteCommandInfo.
            return if (!writeOnly) SetMotionSensitivityCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                ),
                sensitivity = sensitivity
            ) else SetMotionSensitivityWriteCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                sensitivity = sensitivity
            )
        }
    }

    /**
     * Builds the write-notify command whose wrapper is named for OTA mode. It uses the same
     * onboarding characteristics as the ordinary commands, not the OTA command and data
     * characteristics that performOTA looks up.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createSetOTAModeCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return SetOTAModeCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Builds the set-onboarded-flag command with the same pair of characteristics as the get and
     * clear factories. Which of the three flag operations is sent is fixed by the wrapper class
     * alone.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createSetOnboardedFlagCommand(bleDeviceConnectivityState: Connected): BLEDeviceWriteNotifyCommandInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            return SetOnBoardedFlagCommandInfo(
                bleDeviceCommandCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}"
                ),
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                )
            )
        }
    }

    /**
     * Flag-switched like the other setters. Both variants receive a value typed by
     * SetRunningModeCommandInfo.Mode, so the write-only path uses the write-notify class's Mode
     * type as well.
     */
    @Throws(BLECharacteristicNotSupportedException::class, BLEServiceNotSupportedException::class)
    override fun createSetRunningModeCommand(bleDeviceConnectivityState: Connected, runningMode: SetRunningModeCommandInfo.Mode, writeOnly: Boolean): BLEDeviceCommunicationInfo {
        with (bleDeviceConnectivityState) {
            val notOnboardedService = BLECarDiffuserNotOnboardedService.from(services) ?: throw BLEServiceNotSupportedException("This BLE diffuser doesn't support the service with UUID: ${BLECarDiffuserServiceUUID.NOT_ONBOARDED.value}")
            // Command characteristic resolved before the branch. A missing one throws whatever
            // writeOnly is, and it is reported ahead of any response characteristic problem.
            val characteristic = notOnboardedService.service.characteristics?.let {
                BLECarDiffuserNotOnboardedService.OnBoardingCommandCharacteristic.from(
                    bluetoothGattCharacteristicList = it,
                    notOnboardedService
                )
            } ?: throw BLECharacteristicNotSupportedException("This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND.value}")
            // Only the write-notify branch resolves the response characteristic. The write-only
            // branch builds SetRunningModeWriteCommandInfo from the shared command characteristic
            // alone.
            return if (!writeOnly) SetRunningModeCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                bleDeviceResponseCharacteristicInfo = notOnboardedService.service.characteristics?.let {
                    BLECarDiffuserNotOnboardedService.OnBoardingResponseCharacteristic.from(
                        bluetoothGattCharacteristicList = it,
                        notOnboardedService
                    )
                } ?: throw BLECharacteristicNotSupportedException(
                    "This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE.value}"
                ),
                mode = runningMode
            ) else SetRunningModeWriteCommandInfo(
                bleDeviceCommandCharacteristicInfo = characteristic,
                mode = runningMode
            )
        }
    }

    /**
     * Unlike connect, the timeout is not wrapped here but passed to the manager's disconnect. Both
     * the timeout handling and the Boolean returned are decided entirely by the manager.
     */
    override suspend fun disconnect(timeout: Long): Boolean {
        return bleDiffuserManager.disconnect(timeout)
    }

    /**
     * Returns at once without any result. It only starts the command, so callers that need the
     * outcome must obtain it through the manager, for example by observing its state or
     * notifications.
     */
    override fun executeCommand(
        bleDiffuserConnectivityState: Connected, bleDiffuserCommandInfo: BLEDeviceCommunicationInfo
    ) {
        // Each call creates a new CoroutineScope on LocalDispatchers.IO that is tied to no
        // lifecycle. The Job returned by launch is handed to setBleCommandExecutionJob, so the
        // manager is the only holder of a handle that could cancel it. Because launch schedules
        // the coroutine straight away, the command may start before the manager has received that
        // Job.
        bleDiffuserManager.setBleCommandExecutionJob(
            CoroutineScope(LocalDispatchers.IO).launch {
                // Runs against the Connected snapshot the caller passed in. This class does not
                // check that the snapshot still matches the current connectivity state.
                bleDiffuserManager.executeCommand(
                    bleDeviceConnectivityState = bleDiffuserConnectivityState,
                    bleDeviceCommandInfo = bleDiffuserCommandInfo
                )
            }
        )
    }

    /**
     * The repository's Boolean is returned unchanged. This runs on the caller's coroutine context,
     * since unlike executeCommand and the OTA methods it does not switch to LocalDispatchers.IO.
     */
    override suspend fun forgetCarDiffuser(deviceId: String): Boolean {
        return carDiffuserRepository.forgetCarDiffuser(deviceId)
    }

    /**
     * The address string is passed on as given. Any comparison of formats or letter case is done
     * by the manager.
     */
    override fun isConnectedToBLEDevice(bleDiffuserMACAddress: String): Boolean {
        return bleDiffuserManager.isConnectedToBLEDevice(bleDiffuserMACAddress)
    }

    /**
     * Forwarded unchanged and returns nothing, so the caller cannot learn from this call whether a
     * refresh took place.
     */
    override fun tryRefreshGatt() {
        bleDiffuserManager.tryRefreshGatt()
    }

    /**
     * Finds two writable OTA characteristics, command and data, in the not-onboarded service, then
     * starts the OTA transfer in a background job. Failed characteristic lookups throw before
     * anything is launched.
     */
    @Throws(BLECharacteristicNotSupportedException::class)
    override fun performOTA(bleDiffuserConnectivityState: Connected, otaData: ByteArray) {
        with(bleDiffuserConnectivityState){
            // If the service cannot be found, from returns null and the whole let block is
            // skipped. The method then returns normally without throwing and without launching
            // anything, unlike the factories, which throw BLEServiceNotSupportedException.
            BLECarDiffuserNotOnboardedService.from(services)?.let {
                // Each link in the chain can yield null: the characteristic list, the from lookup,
                // the characteristic property and writable(). A null at any of them ends in the
                // same exception, so a characteristic that exists but fails writable() looks the
                // same to the caller as one that is absent.
                val otaCommandCharacteristic =
                    it.service.characteristics?.let { characteristicList ->
                        BLECarDiffuserNotOnboardedService.OTACommandCharacteristic.from(characteristicList,
                            it)
                    }
                        ?.characteristic?.writable()
                            ?: throw BLECharacteristicNotSupportedException("This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.OTA_COMMAND.value}")

                // Looked up after the command characteristic, so when both are unusable the
                // exception names the OTA command UUID.
                val otaDataCharacteristic =
                    it.service.characteristics?.let { characteristicList ->
                        BLECarDiffuserNotOnboardedService.OTADataCharacteristic.from(characteristicList,
                            it)
                    }
                        ?.characteristic?.writable()
                            ?: throw BLECharacteristicNotSupportedException("This BLE diffuser doesn't support the characteristic with UUID: ${BLECarDiffuserNotOnboardedCharacteristicUUID.OTA_DATA.value}")

                // Registered through the OTA-specific setter, not setBleCommandExecutionJob, so
                // the manager keeps this job apart from ordinary command jobs. As in
                // executeCommand, a fresh IO scope is created for every call.
                bleDiffuserManager.setOtaBLECommandExecutionJob(
                    CoroutineScope(LocalDispatchers.IO).launch {
                        // The command characteristic goes to the otaCtrlCharacteristic parameter,
                        // and the whole image is passed as one byte array. Splitting it into
                        // pieces is left to executeOTA.
                        bleDiffuserManager.executeOTA(
                            bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                            otaDataCharacteristic = otaDataCharacteristic,
                            otaCtrlCharacteristic = otaCommandCharacteristic,
                            otaData = otaData,
                        )
                    }
                )
            }
        }
    }

    /**
     * A second OTA path that needs no Connected state and does no characteristic lookup. It
     * forwards a device name and a zip file Uri to the manager's performOta, and it never throws
     * the not-supported exceptions used by performOTA.
     */
    override fun performOta(diffuserNameInOTAMode: String, otaZipFileURI: Uri) {
        // Shares the OTA job setter with performOTA, so whichever OTA path was started most
        // recently is the one whose Job the manager was last given.
        bleDiffuserManager.setOtaBLECommandExecutionJob(
            CoroutineScope(LocalDispatchers.IO).launch {
                bleDiffuserManager.performOta(diffuserNameInOTAMode, otaZipFileURI)
            }
        )
    }

    /**
     * Generic over the response type T. The return type is inferred from the manager's acquire, so
     * this class adds no filtering or mapping of notifications.
     */
    override fun <T : Response> acquireCharacteristicChangedNotification(info: NotificationInfo<T>) =
        bleDiffuserManager.acquire(info)

    /**
     * Same forwarding for battery percentage changes, but through the manager's separate
     * acquireBatteryPercent entry rather than acquire.
     */
    override fun <T : Response> acquireBatteryPercentChangeNotification(info: NotificationInfo<T>) =
        bleDiffuserManager.acquireBatteryPercent(info)
}
