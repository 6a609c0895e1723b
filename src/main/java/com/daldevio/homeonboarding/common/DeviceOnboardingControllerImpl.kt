/*
 * Exposes the device onboarding steps by handing each call to an injected use case or to the BLE
 * manager. These steps are the connection check, BLE scanning, device details, Wi-Fi scanning
 * through the device, diffuser configuration, key generation and disconnect. Methods that take
 * arguments pack them into the matching use case's request object. They return that use case's
 * Observable as is, so subscribing and handling events stay with the caller. No state is held
 * beyond the injected collaborators.
 */
package com.daldevio.homeonboarding.common

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.homeonboarding.common.api.DeviceHardwareData
import com.daldevio.homeonboarding.common.usecase.ConnectionCheckUseCase
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase
import com.daldevio.homeonboarding.common.usecase.ScanBleDevicesUseCase
import com.daldevio.homeonboarding.common.usecase.ScanWifiApsViaBleUseCase
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigUseCase
import io.reactivex.Observable
import javax.crypto.SecretKey
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin creates one shared instance and registers it under the DeviceOnboardingController
 * interface, so callers obtain it through that type.
 */
@Single(binds = [DeviceOnboardingController::class])
class DeviceOnboardingControllerImpl : DeviceOnboardingController, KoinComponent {
    /**
     * Each collaborator uses Koin's lazy inject, so it is resolved from the container on first
     * access, not when this object is built.
     */
    private val bleManager: BleManager by inject()
    private val connectionCheckUseCase: ConnectionCheckUseCase by inject()
    private val scanBleDevicesUseCase: ScanBleDevicesUseCase by inject()
    private val getBleDeviceDetailsUseCase: GetBleDeviceDetailsUseCase by inject()
    private val scanWifiApsViaBleUseCase: ScanWifiApsViaBleUseCase by inject()
    private val v4SetupDiffuserConfigUseCase: HomeSetupDiffuserConfigUseCase by inject()

    /**
     * Runs the connection check use case with its default request values.
     */
    override fun checkConnection(): Observable<UseCaseEvent<ConnectionCheckUseCase.ConnectionCheckResponse>> {
        return connectionCheckUseCase.run(ConnectionCheckUseCase.TimeoutRequestValues())
    }

    override fun disconnect() {
        bleManager.disconnectBle()
    }

    /**
     * Key derivation is left entirely to the BLE manager; the MAC address, firmware version and
     * custom id pass through unchanged.
     */
    override fun generateSecretKey(deviceMacAddress: String, fwVersion: DiffuserVersion, customId: ByteArray): SecretKey {
        return bleManager.generateSecretKey(deviceMacAddress, fwVersion, customId)
    }

    /**
     * The MAC address is wrapped in the use case's request type before running it.
     */
    override fun getDeviceDetails(deviceMacAddress: String): Observable<UseCaseEvent<GetBleDeviceDetailsUseCase.GetBleDeviceDetailsResponseValues>> {
        val requestValues = GetBleDeviceDetailsUseCase.GetBleDeviceDetailsRequestValues(deviceMacAddress)
        return getBleDeviceDetailsUseCase.run(requestValues)
    }

    /**
     * Runs the scan use case with its default request.
     */
    override fun scanDevices(): Observable<UseCaseEvent<ScanBleDevicesUseCase.ScanResponse>> {
        return scanBleDevicesUseCase.run()
    }

    /**
     * This method can be used to run the scan on a ble peripheral for the Wi-Fi access points it can see.
     */
    override fun scanWifiApsViaDevice(deviceBleMacAddress: String, deviceMacAddress: String, fwVersion: DiffuserVersion): Observable<UseCaseEvent<ScanWifiApsViaBleUseCase.WifiScanResponse>> {
        // Both addresses are Strings, so swapping the BLE address and the device MAC address would
        // still compile but would send the wrong address to the use case.
        val requestValues =
            ScanWifiApsViaBleUseCase.WifiScanRequest(deviceBleMacAddress, deviceMacAddress, fwVersion)
        return scanWifiApsViaBleUseCase.run(requestValues)
    }

    override fun startDiffuserConfiguration(
        userId:String,
        hardwareData: DeviceHardwareData,
        accessPoint: WifiAccessPoint,
        isChangingWifi: Boolean,
        continueWithStep: BleDeviceConfigStepEnum?
    ): Observable<UseCaseEvent<HomeSetupDiffuserConfigUseCase.ResponseValue>> {
        // Arguments go into the request in declaration order; continueWithStep may be null, and
        // what a null step means is decided by the use case.
        val values = HomeSetupDiffuserConfigUseCase.RequestValues(userId, hardwareData, accessPoint, isChangingWifi, continueWithStep)
        return v4SetupDiffuserConfigUseCase.run(values)
    }

    /**
     * This overload of the no-argument scan lets the caller pass its own scan request instead of
     * relying on the use case's default.
     */
    override fun scanDevices(requestValue: ScanBleDevicesUseCase.ScanRequest): Observable<UseCaseEvent<ScanBleDevicesUseCase.ScanResponse>> {
        return scanBleDevicesUseCase.run(requestValue)
    }
}
