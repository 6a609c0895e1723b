/*
 * Declares the operations for onboarding a device over BLE: scanning for devices, scanning Wi-Fi
 * access points through a device, reading device details, checking the connection, running the
 * configuration, deriving a secret key and disconnecting. Every operation except generateSecretKey
 * and disconnect returns an RxJava Observable of UseCaseEvent wrapping the matching use case's
 * response type.
 */
package com.daldevio.homeonboarding.common

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.homeonboarding.common.api.DeviceHardwareData
import com.daldevio.homeonboarding.common.usecase.ConnectionCheckUseCase
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase
import com.daldevio.homeonboarding.common.usecase.ScanBleDevicesUseCase
import com.daldevio.homeonboarding.common.usecase.ScanWifiApsViaBleUseCase
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigUseCase
import javax.crypto.SecretKey
import io.reactivex.Observable

interface DeviceOnboardingController {
    fun scanDevices(requestValue: ScanBleDevicesUseCase.ScanRequest): Observable<UseCaseEvent<ScanBleDevicesUseCase.ScanResponse>>
    /**
     * This overload takes no ScanRequest, so each implementation decides which request it uses.
     */
    fun scanDevices(): Observable<UseCaseEvent<ScanBleDevicesUseCase.ScanResponse>>
    fun startDiffuserConfiguration(
        userId: String,
        hardwareData: DeviceHardwareData,
        accessPoint: WifiAccessPoint,
        isChangingWifi: Boolean,
        continueWithStep: BleDeviceConfigStepEnum? = null
    ): Observable<UseCaseEvent<HomeSetupDiffuserConfigUseCase.ResponseValue>>
    fun scanWifiApsViaDevice(
        deviceBleMacAddress: String,
        deviceMacAddress: String,
        fwVersion: DiffuserVersion
    ): Observable<UseCaseEvent<ScanWifiApsViaBleUseCase.WifiScanResponse>>
    fun checkConnection(): Observable<UseCaseEvent<ConnectionCheckUseCase.ConnectionCheckResponse>>
    fun getDeviceDetails(deviceMacAddress: String): Observable<UseCaseEvent<GetBleDeviceDetailsUseCase.GetBleDeviceDetailsResponseValues>>
    /**
     * Returns the key directly rather than through an Observable, so it runs on the caller's
     * thread.
     */
    fun generateSecretKey(
        deviceMacAddress: String,
        fwVersion: DiffuserVersion,
        customId: ByteArray
    ): SecretKey
    fun disconnect()
}
