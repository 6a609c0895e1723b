/*
 * Checks in two stages that Bluetooth is ready and the device is online, emitting one empty
 * response on success and an error otherwise. The first acceptable BLE state decides the first
 * stage. A READY state switches to the network observer, and every other state maps to its own
 * exception. All three timeouts come from TimeoutRequestValues, and the same defaults are used
 * when no values are given.
 */
package com.daldevio.homeonboarding.common.usecase

import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleState
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotEnabledException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotSupportedException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationServicesNotEnabledException

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx3.asFlow
import java.util.concurrent.TimeoutException


import org.koin.core.annotation.Factory

import io.reactivex.Observable

@Factory
class ConnectionCheckUseCase(
    private val bleManager: BleManager,
    private val networkStateObserver: NetworkStateObserver
) : RxUseCase<ConnectionCheckUseCase.TimeoutRequestValues, ConnectionCheckUseCase.ConnectionCheckResponse>() {

    /**
     * All values are in milliseconds. The first delays each BLE state, the second bounds the wait
     * for a usable BLE state, and the third bounds the whole check up to a connected network.
     */
    class TimeoutRequestValues(
        val initialTimeoutMillis: Long = 500L,
        val secondTimeoutMillis: Long = 4_000L,
        val thirdTimeoutMillis: Long = 8_000L
    ) : UseCase.RequestValues

    /**
     * Carries no data; its emission alone signals success.
     */
    class ConnectionCheckResponse : UseCase.ResponseValues

    override fun executeUseCase(requestValues: TimeoutRequestValues?): Observable<ConnectionCheckResponse> {
        // The delay comes before the second timeout, so with the defaults the 500 ms counts toward
        // the 4,000 ms window. For example, a stream that only reports not enabled is filtered
        // empty and times out at 4,000 ms. That timeout becomes BLUETOOTH_NOT_ENABLED, which ends
        // as BluetoothNotEnabledException.
        return withRequestValues(requestValues) {
            bleManager
                .observeConnectionState()
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.io)
                .delay(
                    requestValues?.initialTimeoutMillis ?: 500L,
                    TimeUnit.MILLISECONDS,
                    RxSchedulers.computation
                )
                .filter { state ->
                    state != BleState.BLUETOOTH_NOT_ENABLED
                }
                .timeout(
                    requestValues?.secondTimeoutMillis ?: 4_000L,
                    TimeUnit.MILLISECONDS,
                    RxSchedulers.computation
                )
                .onErrorResumeNext { error: Throwable ->
                    if (error is TimeoutException) {
                        // No usable state arrived in time, so Bluetooth is treated as not enabled.
                        Observable.just<BleState>(BleState.BLUETOOTH_NOT_ENABLED)
                    } else {
                        Observable.error<BleState>(error)
                    }
                }
                .take(1L)
                .flatMap<Boolean> { state ->
                    when (state) {
                        // Every state except READY ends the check with an error. There is no
                        // retry, because take(1) has already stopped listening to BLE states.
                        BleState.BLUETOOTH_PERMISSION_NOT_GRANTED -> Observable.error<Boolean>(BluetoothPermissionNotGrantedException())
                        BleState.BLUETOOTH_NOT_ENABLED -> Observable.error<Boolean>(BluetoothNotEnabledException())
                        BleState.BLUETOOTH_NOT_AVAILABLE -> Observable.error<Boolean>(BluetoothNotSupportedException())
                        BleState.LOCATION_SERVICES_NOT_ENABLED -> Observable.error<Boolean>(LocationServicesNotEnabledException())
                        BleState.LOCATION_PERMISSION_NOT_GRANTED -> Observable.error<Boolean>(LocationPermissionNotGrantedException())
                        BleState.READY -> {
                            // Network states are passed through a coroutine Flow into this
                            // Observable type. The following filter drops false values, so only
                            // the first true reading completes the check.
                            networkStateObserver
                                .observeNetworkConnectionState()
                                .asFlow()
                                .asObservable()
                        }
                        else -> Observable.error<Boolean>(IllegalStateException("Unknown bluetooth connection state: ${state.name}"))
                    }
                }
                .filter { it }
                .timeout(
                    requestValues?.thirdTimeoutMillis ?: 8_000L,
                    TimeUnit.MILLISECONDS,
                    RxSchedulers.computation
                )
                .onErrorResumeNext { error: Throwable ->
                    // The network did not come online in time.
                    if (error is TimeoutException) {
                        // The third timeout runs from subscription, so it also covers the BLE
                        // stage. With the defaults, the check fails here unless a true network
                        // value arrives within 8,000 ms.
                        Observable.error<Boolean>(NoInternetConnectionException())
                    } else {
                        Observable.error<Boolean>(error)
                    }
                }
                .take(1L)
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.io)
                .map {
                    ConnectionCheckResponse()
                }
        }
    }
}
