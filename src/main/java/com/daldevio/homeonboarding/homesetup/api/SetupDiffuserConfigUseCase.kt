/*
 * Wraps configurationController.setupDevice in an Rx use case. It first checks whether the
 * firmware supports the device crypto, then maps each item the controller emits into
 * ConfigResponseValues that bundle that item, the support flag, the reconfigure flag and the
 * controller's encryption state and device id.
 */
package com.daldevio.homeonboarding.homesetup.api

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import unnamed.ConfigStep
import unnamed.DeviceConfigInfo
import unnamed.DeviceCrypto
import unnamed.DiffuserSetupContext
import unnamed.V4SetupDiffuserConfigController
import unnamed.WifiAccessPoint

class SetupDiffuserConfigUseCase(
    private val configurationController: V4SetupDiffuserConfigController
) : RxUseCase<SetupDiffuserConfigUseCase.ConfigRequestValues, SetupDiffuserConfigUseCase.ConfigResponseValues>(), Loggable {
    override val fileName = "V4SetupDiffuserConfigUseCase"

    override val domain = Domain.V4SETUP

    override fun executeUseCase(requestValues: SetupDiffuserConfigUseCase.ConfigRequestValues?) =
        withRequestValues(requestValues) { it.run {
            // This is computed once per execution, before the controller call, from the firmware
            // and required versions.
            val isAwsEnabled = DeviceCrypto.isFirmwareSupported(
                hardwareData.firmwareVersion, hardwareData.requiredVersion)
            // encryptionEnabled and deviceId are read inside map, so each response reflects the
            // controller's state when that item is emitted.
            configurationController.setupDevice(
                userId, hardwareData, wifiAccessPoint, reconfigure, configStep
            ).map { ConfigResponseValues(DeviceConfigInfo(
                it, isAwsEnabled, reconfigure, configurationController.encryptionEnabled, configurationController.deviceId
            )) }
        }}

    class ConfigRequestValues(
        val userId: String,
        val hardwareData: DiffuserSetupContext,
        val wifiAccessPoint: WifiAccessPoint,
        val reconfigure: Boolean,
        val configStep: ConfigStep?
    ) : UseCase.RequestValues

    class ConfigResponseValues(
        val configurationInfo: DeviceConfigInfo
    ) : UseCase.ResponseValues
}
