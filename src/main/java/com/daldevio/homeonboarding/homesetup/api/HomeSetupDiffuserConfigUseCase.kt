/*
 * Runs the diffuser configuration flow through HomeSetupDiffuserConfigController and turns each
 * configuration step it emits into a ResponseValue wrapping a DeviceConfigInfo. executeUseCase
 * unwraps the RequestValues through withRequestValues, passes its fields unchanged to
 * startDeviceConfiguration, and maps every emitted step into one response. Each response combines
 * three kinds of value: per-request values (isChangingWifi), values computed once per execution
 * (the AWS flag) and values read from the controller at emission time.
 */
package com.daldevio.homeonboarding.homesetup.api

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.bluetoothapi.common.PuraFirmwareUtils
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.common.api.DeviceHardwareData

import org.koin.core.annotation.Factory

import unnamed.DeviceConfigInfo
import io.reactivex.Observable

@Factory
class HomeSetupDiffuserConfigUseCase internal constructor(
    private val configurationController: HomeSetupDiffuserConfigController,
) : RxUseCase<HomeSetupDiffuserConfigUseCase.RequestValues, HomeSetupDiffuserConfigUseCase.ResponseValue>(),
    Loggable {

    override val domain: Domain = Domain.V4SETUP
    override val fileName: String = "V4SetupDiffuserConfigUseCase"

    override fun executeUseCase(requestValues: RequestValues?): Observable<ResponseValue> {
        return withRequestValues(requestValues) { it.run {
            // Computed once from the firmware and hardware versions before the controller starts,
            // so every response from this execution carries the same AWS flag.
            val awsEnabled = PuraFirmwareUtils.isFirmwareAwsEnabled(hardwareData.fwVersion, hardwareData.hwVersion)
            // useEncryption and deviceId are read inside the map, so each response carries
            // the controller's values as of that step.
            configurationController
                .startDeviceConfiguration(
                    userId = userId,
                    hardwareData = hardwareData,
                    wifiAccessPoint = wifiAccessPoint,
                    isChangingWifi = isChangingWifi,
                    continueWithStep = continueWithStep,
                )
                .map { nextStep ->
                    ResponseValue(
                        configurationInfo = DeviceConfigInfo(
                            finishedConfigStep = nextStep,
                            isAwsEnabled = awsEnabled,
                            isChangingWifi = isChangingWifi,
                            isEncryptionEnabled = configurationController.useEncryption,
                            deviceId = configurationController.deviceId
                        )
                    )
                }
        }
    }}

    /**
     * Input for one configuration run. continueWithStep defaults to null and, like the other
     * fields, goes to startDeviceConfiguration as given.
     */
    class RequestValues(
        val userId: String,
        val hardwareData: DeviceHardwareData,
        val wifiAccessPoint: WifiAccessPoint,
        val isChangingWifi: Boolean,
        val continueWithStep: BleDeviceConfigStepEnum? = null,
    ) : UseCase.RequestValues

    /**
     * Emitted once per step that the controller reports as finished.
     */
    class ResponseValue(
        val configurationInfo: DeviceConfigInfo,
    ) : UseCase.ResponseValues
}
