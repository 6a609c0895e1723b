/*
 * Runs a diffuser's setup as one RxJava stream of BleDeviceConfigStepEnum values: INITIAL, an
 * optional provisioning-data fetch, the Bluetooth Wi-Fi configuration, then the backend preclaim
 * and setWifi calls. Each stage is appended with concatWith only while the inherited
 * currentConfigStep has not passed it. Every emitted step moves currentConfigStep forward, so its
 * value when startDeviceConfiguration is next called decides which stages run again. Each backend
 * call races a timer of about 58.8 seconds. Both its failures and that timeout reach subscribers
 * as BleDeviceConfigException tagged with the call's step.
 */
package com.daldevio.homeonboarding.homesetup.api

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.isPura5
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.PuraFirmwareUtils
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.homeonboarding.common.BlufiDeviceConfigController
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.common.api.DeviceHardwareData

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.rx2.rxSingle

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

import io.reactivex.Observable

/**
 * A new instance per injection; the repositories come from the Koin scope with id userSessionId.
 */
@Factory
internal class HomeSetupDiffuserConfigController(
    bleManager: BleManager,
    @ScopeId(name = "userSessionId") deviceOnboardingRepository: DeviceOnboardingRepository,
    @ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) : BlufiDeviceConfigController(bleManager, deviceOnboardingRepository), Loggable {

    override val domain = Domain.V4SETUP
    /**
     * Logging file name reported through Loggable; it need not match the class name.
     */
    override val fileName = "V4SetupDiffuserConfigController"


    /**
     * The backend configuration observable, which is split into multiple steps.
     */
    private fun getBackendConfigObservable(
        hardwareData: DeviceHardwareData,
        ssid: String,
        isChangingWifi: Boolean,
    ): Observable<BleDeviceConfigStepEnum> {
        // Starting from empty means the result completes without emitting if both backend stages
        // are skipped.
        var backendConfigObservable = Observable.empty<BleDeviceConfigStepEnum>() // Empty observable


        // Preclaim is skipped when only the Wi-Fi is being changed. The enum comparison uses
        // declaration order, so the stage runs while currentConfigStep is PRECLAIM_DEVICE or
        // earlier.
        if (!isChangingWifi && currentConfigStep <= BleDeviceConfigStepEnum.PRECLAIM_DEVICE) {
            backendConfigObservable = backendConfigObservable.concatWith(
                getPreclaimDeviceObservable(
                    hardwareData.deviceMacAddress,
                    hardwareData.deviceType
                )
            )
        }


        // Unlike preclaim, this stage also runs when changing Wi-Fi; concatWith keeps it strictly
        // after preclaim.
        if (currentConfigStep <= BleDeviceConfigStepEnum.INIT_SHADOW) {

            backendConfigObservable =
                backendConfigObservable.concatWith(getSetWifiObservable(ssid, hardwareData))
        }

        return backendConfigObservable
    }


    /**
     * To claim the device to the user. If success, proceed. If fail, throw [BleDeviceConfigException].
     */
    private fun getPreclaimDeviceObservable(
        deviceMacAddress: String,
        diffuserModel: DiffuserModel
    ): Observable<BleDeviceConfigStepEnum> {
        // The suspend repository call is wrapped as a Single, moved to IO schedulers and turned
        // into a single PRECLAIM_DEVICE emission on success. Any error is rewrapped with the
        // PRECLAIM_DEVICE step so subscribers know which stage failed.
        val claimDeviceCall = rxSingle {
            // The MAC address doubles as the claiming token.
            deviceOnboardingRepository.preclaimDevice(
                claimingToken = deviceMacAddress,
                modelCode = diffuserModel.modelCode
            )
        }.compose(RxSchedulers.applySingleIoSchedulers())
            .flatMapObservable<BleDeviceConfigStepEnum> {
                // The repository's return value is ignored; only success matters.
                Observable.just(BleDeviceConfigStepEnum.PRECLAIM_DEVICE)
            }.onErrorResumeNext { it: Throwable ->
                Observable.error<BleDeviceConfigStepEnum>(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.PRECLAIM_DEVICE,
                        it
                    )
                )
            }

        // Timer for timeout
        val pollTimeout = Observable.intervalRange(
            0L,
            50,
            0,
            1200L,
            TimeUnit.MILLISECONDS
        )
            .compose(RxSchedulers.applyObservableIoSchedulers())
            .skip(49)
            .flatMap<BleDeviceConfigStepEnum> {
                // The timer emits indices 0 to 49 every 1200 ms starting at once, and skip(49)
                // drops all but the last. That last index arrives at 49 × 1200 = 58800 ms and
                // becomes this timeout error.
                Observable.error<BleDeviceConfigStepEnum>(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.PRECLAIM_DEVICE,
                        TimeoutException()
                    )
                )
            }

        // The call's result and the timer are merged, and takeUntil completes the stream right
        // after PRECLAIM_DEVICE is emitted. That disposes the timer, so no timeout fires after
        // success. If the timer reaches 58.8 s first, its error ends the stream.
        return pollTimeout.mergeWith(claimDeviceCall).takeUntil {
            it == BleDeviceConfigStepEnum.PRECLAIM_DEVICE
        }
    }


    /**
     * To create shadow for backend. If success, proceed. If fail, throw [BleDeviceConfigException].
     */
    private fun getSetWifiObservable(
        ssid: String,
        hardwareData: DeviceHardwareData
    ): Observable<BleDeviceConfigStepEnum> {

        // The same success, error-tagging and timeout pattern as preclaim, here tagged
        // INIT_SHADOW.
        val setWifiCall = rxSingle {
            // The backend device id is the diffuser's MAC address.
            deviceSetupRepository.setWifi(
                deviceId = hardwareData.deviceMacAddress,
                ssid = ssid
            )
        }.compose(RxSchedulers.applySingleIoSchedulers())
            .flatMapObservable<BleDeviceConfigStepEnum> {
                Observable.just(BleDeviceConfigStepEnum.INIT_SHADOW)
            }.onErrorResumeNext { it: Throwable ->
                Observable.error<BleDeviceConfigStepEnum>(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.INIT_SHADOW,
                        it
                    )
                )
            }

        // Timer for timeout
        val pollTimeout = Observable.intervalRange(
            0L,
            50,
            0,
            1200L,
            TimeUnit.MILLISECONDS
        )
            .compose(RxSchedulers.applyObservableIoSchedulers())
            .skip(49)
            .flatMap<BleDeviceConfigStepEnum> {
                Observable.error<BleDeviceConfigStepEnum>(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.INIT_SHADOW,
                        TimeoutException()
                    )
                )
            }

        // A success emits INIT_SHADOW and completes, cancelling the 58.8-second timeout.
        return pollTimeout.mergeWith(setWifiCall).takeUntil {
            it == BleDeviceConfigStepEnum.INIT_SHADOW
        }
    }



    /**
     * Builds the full setup stream for one device. The stream is cold, so nothing runs until it is
     * subscribed.
     */
    fun startDeviceConfiguration(
        userId: String,
        hardwareData: DeviceHardwareData,
        wifiAccessPoint: WifiAccessPoint,
        isChangingWifi: Boolean,
        continueWithStep: BleDeviceConfigStepEnum? = null
    ): Observable<BleDeviceConfigStepEnum> {
        // This must run first, because every stage gate below reads the currentConfigStep it
        // leaves.
        resetValues(continueWithStep)
        // INITIAL is always emitted first, even when every later stage is skipped.
        var configObservable =
            Observable.just(BleDeviceConfigStepEnum.INITIAL)

        // Sets the inherited encryption and provisioning settings, including useProvisioning,
        // which is read below.
        setupEncryptionAndProvisioning(hardwareData.hwVersion, hardwareData.deviceType)
        // Firmware and hardware versions decide whether the AWS path is used; this flag feeds both
        // the provisioning gate and step advancement.
        val shouldUseAws: Boolean =
            PuraFirmwareUtils.isFirmwareAwsEnabled(hardwareData.fwVersion, hardwareData.hwVersion)
        // The inherited deviceId must be set before the inherited stages below run.
        deviceId = hardwareData.deviceMacAddress
        // Provisioning data is fetched only on the AWS path with provisioning on, never when only
        // changing Wi-Fi, and only up to GET_PROVISION_DATA.
        if (shouldUseAws && useProvisioning && !isChangingWifi && currentConfigStep <= BleDeviceConfigStepEnum.GET_PROVISION_DATA) {
            configObservable =
                configObservable.concatWith(getProvisionDataObservable(hardwareData.deviceMacAddress))
        }
        // The Bluetooth Wi-Fi stage is added while setup has not passed GET_WIFI_STATUS.
        if (currentConfigStep <= BleDeviceConfigStepEnum.GET_WIFI_STATUS) {
            configObservable =
                configObservable.concatWith(
                    getBleConfigObservable(
                        deviceBleMacAddress = hardwareData.deviceBleAddress,
                        deviceMacAddress = hardwareData.deviceMacAddress,
                        userId = userId,
                        fwVersion = hardwareData.fwVersion,
                        wifiAccessPoint = wifiAccessPoint,
                        isChangingWifi = isChangingWifi,
                        isAwsEnabled = shouldUseAws,
                        timeout = if (hardwareData.deviceType.isPura5()) {
                            // Models where isPura5() is true get twice the Bluetooth timeout of
                            // the others: 44000 versus 22000.
                            44000L
                        } else {
                            22000L
                        }
                    )
                )
        }
        // The backend stages are appended last. doOnNext then maps each emitted step through
        // incrementRegular with the same flags, so currentConfigStep holds the step that follows.
        return configObservable
            .concatWith(
                getBackendConfigObservable(
                    hardwareData = hardwareData,
                    ssid = wifiAccessPoint.ssid,
                    isChangingWifi = isChangingWifi
                )
            )
            .doOnNext { bdcse ->
                currentConfigStep = bdcse.incrementRegular(
                    isAwsEnabled = shouldUseAws,
                    isChangingWifi = isChangingWifi,
                    isProvisioningEnabled = useProvisioning
                )
            }
    }
}
