/*
 * Fetches the Wi-Fi access points a device can see by sending it commands over BLE, and returns
 * them sorted by signal strength. The device subscription first turns off security mode and then
 * requests the access point scan. Only the first result is kept, and listed connection,
 * disconnect, timeout and frame errors are retried after a BLE disconnect.
 */
package com.daldevio.homeonboarding.common.usecase

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.blufi.PuraBlufiCommands
import com.daldevio.bluetoothapi.common.entity.BleDeviceWifiApData
import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.homeonboarding.common.WifiAccessPoint
import java.util.concurrent.TimeoutException
import org.koin.core.annotation.Factory
import io.reactivex.Observable
import com.daldevio.base.rx.RetryWithDelayObservable

@Factory
class ScanWifiApsViaBleUseCase(
    private val bleManager: BleManager
) : RxUseCase<ScanWifiApsViaBleUseCase.WifiScanRequest, ScanWifiApsViaBleUseCase.WifiScanResponse>() {
    // Strongest signal first
    private val comparator = Comparator<WifiAccessPoint> { v1, v2 -> v2.rssi.compareTo(v1.rssi) }


    /**
     * The second WifiAccessPoint field is always null here.
     */
    private fun asWifiAccessPoint(bleWifiAp: BleDeviceWifiApData) = WifiAccessPoint(
        bleWifiAp.ssid,
        null,
        bleWifiAp.isSecured,
        bleWifiAp.rssi,
    )

    /**
     * withRequestValues receives the request and builds the stream; only deviceBleMacAddress from
     * it is used.
     */
    override fun executeUseCase(requestValues: WifiScanRequest?): Observable<WifiScanResponse> =
        withRequestValues(requestValues) { request ->
            bleManager
                .subscribeToDevice(request.deviceBleMacAddress, { bleDevice, notifications ->
                    PuraBlufiCommands
                        .cmdSetSecurityMode(
                            bleDevice.bleConnection,
                            notifications,
                            false,
                            bleDevice.writeCharacteristic
                        )
                        .flatMap {
                            // Sent only after the security mode command emits, so the scan command
                            // never goes out before it.
                            PuraBlufiCommands
                                .cmdScanWifiAccessPoints(
                                    bleDevice.bleConnection,
                                    notifications,
                                    null,
                                    bleDevice.writeCharacteristic
                                )
                        }
                })
                .take(1)
                .retryWhen(RetryWithDelayObservable(5, 1500L) {
                    // The disconnect runs for every error, before the error type is checked, so
                    // even an error that is not retried leaves BLE disconnected.
                    bleManager.disconnectBle()
                    // Only these four exception types are retried; any other error reaches the
                    // caller.
                    when (it) {
                        is BleUnableToConnectException,
                        is BleDisconnectedException,
                        is TimeoutException,
                        is BleFrameErrorException -> true

                        else -> false
                    }
                })
                .flatMap { bleWifiAps ->
                    val list = bleWifiAps
                        .map { asWifiAccessPoint(it) }
                        .sortedWith(comparator)

                    // Sorted strongest signal first: an access point at -40 dBm comes before one
                    // at -70 dBm.
                    Observable.just(WifiScanResponse(list))
                }
        }

    /**
     * The Wi-Fi MAC address and firmware version are not read by this use case.
     */
    class WifiScanRequest(
        val deviceBleMacAddress: String,
        val deviceMacAddress: String,
        val fwVersion: DiffuserVersion
    ) : UseCase.RequestValues

    class WifiScanResponse(val wifiAps: List<WifiAccessPoint>) : UseCase.ResponseValues
}
