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

import unnamed.sve

/**
 * A new instance is created for each injection, and both repositories are resolved from the
 * "userSessionId" scope.
 */
@Factory
internal class HomeSetupDiffuserConfigController(
    bleManager: BleManager,
    @ScopeId(name = "userSessionId") deviceOnboardingRepository: DeviceOnboardingRepository,
    @ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) : BlufiDeviceConfigController(bleManager, deviceOnboardingRepository), Loggable {

    override val domain = Domain.V4SETUP
    override val fileName = "V4SetupDiffuserConfigController"


    /**
     * The backend configuration observable, which is split into multiple steps.
     */
    private fun getBackendConfigObservable(
        hardwareData: DeviceHardwareData,
        ssid: String,
        isChangingWifi: Boolean,
    ): sve<BleDeviceConfigStepEnum> {
        var backendConfigObservable = sve.R<BleDeviceConfigStepEnum>() // Empty observable


        // Preclaim is skipped when changing Wi-Fi, because the device was already claimed.
        if (!isChangingWifi && currentConfigStep <= BleDeviceConfigStepEnum.PRECLAIM_DEVICE) {
            backendConfigObservable = backendConfigObservable.p(
                getPreclaimDeviceObservable(
                    hardwareData.deviceMacAddress,
                    hardwareData.deviceType
                )
            )
        }


        // Unlike preclaim, this stage also runs on a Wi-Fi change.
        if (currentConfigStep <= BleDeviceConfigStepEnum.INIT_SHADOW) {

            backendConfigObservable =
                backendConfigObservable.p(getSetWifiObservable(ssid, hardwareData))
        }

        return backendConfigObservable
    }


    /**
     * To claim the device to the user. If success, proceed. If fail, throw [BleDeviceConfigException].
     */
    private fun getPreclaimDeviceObservable(
        deviceMacAddress: String,
        diffuserModel: DiffuserModel
    ): sve<BleDeviceConfigStepEnum> {
        // rxSingle wraps the suspend repository call so it fits this chain.
        val claimDeviceCall = rxSingle {
            deviceOnboardingRepository.preclaimDevice(
                deviceMacAddress = deviceMacAddress,
                diffuserModel = diffuserModel.modelCode
            )
        }.f(RxSchedulers.applySingleIoSchedulers())
            .r {
                sve.o0(BleDeviceConfigStepEnum.PRECLAIM_DEVICE)
            }.x0 {
                // The step is kept alongside the cause so the caller can tell which stage failed.
                sve.S(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.PRECLAIM_DEVICE,
                        it
                    )
                )
            }

        // Timer for timeout
        val pollTimeout = sve.m0(
            0L,
            50,
            0,
            1200L,
            TimeUnit.MILLISECONDS
        )
            .k(RxSchedulers.applyObservableIoSchedulers())
            .J0(49)
            .X {
                // A timeout reports the same step as a call failure, with TimeoutException as the
                // cause.
                sve.S(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.PRECLAIM_DEVICE,
                        TimeoutException()
                    )
                )
            }

        return pollTimeout.t0(claimDeviceCall).a1 {
            it == BleDeviceConfigStepEnum.PRECLAIM_DEVICE
        }
    }


    /**
     * To create shadow for backend. If success, proceed. If fail, throw [BleDeviceConfigException].
     */
    private fun getSetWifiObservable(
        ssid: String,
        hardwareData: DeviceHardwareData
    ): sve<BleDeviceConfigStepEnum> {

        val setWifiCall = rxSingle {
            deviceSetupRepository.setWifi(
                macAddress = hardwareData.deviceMacAddress,
                ssid = ssid
            )
        }.f(RxSchedulers.applySingleIoSchedulers())
            .r {
                sve.o0(BleDeviceConfigStepEnum.INIT_SHADOW)
            }.x0 {
                // A failure of the set-Wi-Fi call is tagged INIT_SHADOW.
                sve.S(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.INIT_SHADOW,
                        it
                    )
                )
            }

        // Timer for timeout
        val pollTimeout = sve.m0(
            0L,
            50,
            0,
            1200L,
            TimeUnit.MILLISECONDS
        )
            .k(RxSchedulers.applyObservableIoSchedulers())
            .J0(49)
            .X {
                sve.S(
                    BleDeviceConfigException(
                        BleDeviceConfigStepEnum.INIT_SHADOW,
                        TimeoutException()
                    )
                )
            }

        return pollTimeout.t0(setWifiCall).a1 {
            it == BleDeviceConfigStepEnum.INIT_SHADOW
        }
    }



    /**
     * Each stage is appended only while currentConfigStep has not passed it, so a run picking up
     * from continueWithStep skips completed stages. A null continueWithStep means a fresh run.
     */
    fun startDeviceConfiguration(
        userId: String,
        hardwareData: DeviceHardwareData,
        wifiAccessPoint: WifiAccessPoint,
        isChangingWifi: Boolean,
        continueWithStep: BleDeviceConfigStepEnum? = null
    ): sve<BleDeviceConfigStepEnum> {
        resetValues(continueWithStep)
        var configObservable =
            sve.o0(BleDeviceConfigStepEnum.INITIAL)

        // Called before the checks below that read useProvisioning.
        setupEncryptionAndProvisioning(hardwareData.hwVersion, hardwareData.deviceType)
        val shouldUseAws: Boolean =
            PuraFirmwareUtils.isFirmwareAwsEnabled(hardwareData.fwVersion, hardwareData.hwVersion)
        // Set to the MAC address before any stage observable is built.
        deviceId = hardwareData.deviceMacAddress
        // Provisioning data is fetched only on AWS-enabled firmware with provisioning in use,
        // never on a Wi-Fi change, and only if that step is not already passed.
        if (shouldUseAws && useProvisioning && !isChangingWifi && currentConfigStep <= BleDeviceConfigStepEnum.GET_PROVISION_DATA) {
            configObservable =
                configObservable.p(getProvisionDataObservable(hardwareData.deviceMacAddress))
        }
        if (currentConfigStep <= BleDeviceConfigStepEnum.GET_WIFI_STATUS) {
            configObservable =
                configObservable.p(
                    getBleConfigObservable(
                        deviceBleAddress = hardwareData.deviceBleAddress,
                        deviceId = hardwareData.deviceMacAddress,
                        userId = userId,
                        fwVersion = hardwareData.fwVersion,
                        wifiAccessPoint = wifiAccessPoint,
                        isChangingWifi = isChangingWifi,
                        shouldUseAws = shouldUseAws,
                        wifiConfigTimeoutTime = if (isPura5(hardwareData.deviceType)) {
                            // Pura 5 gets 44000 for its Wi-Fi config timeout, which is twice the
                            // 22000 used by other models.
                            44000L
                        } else {
                            22000L
                        }
                    )
                )
        }
        // The order is provisioning, then BLE config, then the backend stages. currentConfigStep
        // is advanced from each step value using the same AWS, Wi-Fi-change and provisioning flags
        // that chose the stages.
        return configObservable
            .p(
                getBackendConfigObservable(
                    hardwareData = hardwareData,
                    ssid = wifiAccessPoint.ssid,
                    isChangingWifi = isChangingWifi
                )
            )
            .M { bdcse ->
                currentConfigStep = bdcse.incrementRegular(
                    shouldUseAws = shouldUseAws,
                    updateWifi = isChangingWifi,
                    isUsingProvisioning = useProvisioning
                )
            }
    }
}
