/*
 * Configures a regular device by delegating to RegularDeviceConfigController, which is created on
 * first use and then reused. executeUseCase checks firmware support from the request's versions
 * and calls configureRegularDevice. It wraps each emitted result in a DeviceConfigInfo that also
 * carries the flag and the controller's encryptionEnabled and ssid.
 */
package com.daldevio.homeonboarding.regularsetup.api

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import unnamed.BleManager
import unnamed.ConfigStep
import unnamed.DeviceConfigInfo
import unnamed.DeviceDetails
import unnamed.DeviceSetupApi
import unnamed.DeviceSetupRepository
import unnamed.DeviceStateRepository
import unnamed.FirmwareCompatibility
import unnamed.RegularDeviceConfigController
import unnamed.WifiAccessPoint

class RegularDeviceConfigUseCase(
    private val bleManager: BleManager,
    private val deviceOnboardingRepository: DeviceSetupApi,
    private val deviceSetupRepository: DeviceSetupRepository,
    private val deviceStateRepository: DeviceStateRepository
) : RxUseCase<RegularDeviceConfigUseCase.RegularDeviceConfigRequestValues,
        RegularDeviceConfigUseCase.RegularDeviceConfigResponseValues>(), Loggable {

    override val domain = Domain.HOMEONBOARDING
    override val fileName = "RegularDeviceConfigUseCase"

    /**
     * Every field is forwarded unchanged to configureRegularDevice. The flag is also copied into
     * the response.
     */
    class RegularDeviceConfigRequestValues(
        val deviceBleMacAddress: String,
        val userId: String,
        val deviceDetailsEntity: DeviceDetails,
        val wifiAccessPoint: WifiAccessPoint,
        val flag: Boolean,
        val step: ConfigStep?
    ) : UseCase.RequestValues

    class RegularDeviceConfigResponseValues(val configurationInfo: DeviceConfigInfo) :
        UseCase.ResponseValues

    override fun executeUseCase(requestValues: RegularDeviceConfigRequestValues) =
        requestValues.withRequestValues {
            // Computed once per executeUseCase call, so every emission of the returned stream
            // carries the same value.
            val isFirmwareSupported = FirmwareCompatibility.isFirmwareSupported(
                deviceDetailsEntity.fwVersion, deviceDetailsEntity.hwVersion
            )
            repositories.configureRegularDevice(deviceBleMacAddress,
                userId, deviceDetailsEntity, wifiAccessPoint, flag, step)
                .map {
                    // encryptionEnabled and ssid are read from the controller each time map runs,
                    // so they reflect its state when the result is emitted.
                    RegularDeviceConfigResponseValues(
                        DeviceConfigInfo(
                            it,
                            isFirmwareSupported,
                            flag,
                            encryptionEnabled = repositories.encryptionEnabled,
                            ssid = repositories.ssid
                        )
                    )
                }
        }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * controller.
     */
    private val lazyRepositories =
        lazy { RegularDeviceConfigController(bleManager, deviceOnboardingRepository,
            deviceSetupRepository, deviceStateRepository) }

    val repositories get() = lazyRepositories.value
}
