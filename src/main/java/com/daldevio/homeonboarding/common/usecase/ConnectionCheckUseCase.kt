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
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.rx2.asObservable

import org.koin.core.annotation.Factory

import unnamed.sve

@Factory
class ConnectionCheckUseCase(
    private val bleManager: BleManager,
    private val networkStateObserver: NetworkStateObserver
) : RxUseCase<ConnectionCheckUseCase.TimeoutRequestValues, ConnectionCheckUseCase.ConnectionCheckResponse>() {

    /**
     * The same defaults are repeated in executeUseCase, so a null request behaves like a default
     * one. Change both places together.
     */
    class TimeoutRequestValues(
        val initialTimeoutMillis: Long = 500L,
        val secondTimeoutMillis: Long = 4_000L,
        val thirdTimeoutMillis: Long = 8_000L
    ) : UseCase.RequestValues

    class ConnectionCheckResponse : UseCase.ResponseValues

    override fun executeUseCase(requestValues: TimeoutRequestValues?): sve<ConnectionCheckResponse> {
        return withRequestValues(requestValues) {
            // The first predicate drops BLUETOOTH_NOT_ENABLED, so that state reaches the mapping
            // below only through the TimeoutException fallback.
            bleManager
                .observeConnectionState()
                .S0(RxSchedulers.io)
                .v0(RxSchedulers.io)
                .A(
                    requestValues?.initialTimeoutMillis ?: 500L,
                    TimeUnit.MILLISECONDS,
                    RxSchedulers.computation
                )
                .U { state ->
                    state != BleState.BLUETOOTH_NOT_ENABLED
                }
                .d1(
                    requestValues?.secondTimeoutMillis ?: 4_000L,
                    TimeUnit.MILLISECONDS,
                    RxSchedulers.computation
                )
                .x0 { error ->
                    if (error is TimeoutException) {
                        // No usable state arrived in time, so Bluetooth is treated as not enabled.
                        sve.o0(BleState.BLUETOOTH_NOT_ENABLED)
                    } else {
                        // Errors other than a timeout pass through unchanged.
                        sve.S(error)
                    }
                }
                .X0(1L)
                .X { state ->
                    when (state) {
                        // Each state that is not ready ends the stream with its own exception
                        // type.
                        BleState.BLUETOOTH_PERMISSION_NOT_GRANTED -> sve.S(BluetoothPermissionNotGrantedException())
                        BleState.BLUETOOTH_NOT_ENABLED -> sve.S(BluetoothNotEnabledException())
                        BleState.BLUETOOTH_NOT_AVAILABLE -> sve.S(BluetoothNotSupportedException())
                        BleState.LOCATION_SERVICES_NOT_ENABLED -> sve.S(LocationServicesNotEnabledException())
                        BleState.LOCATION_PERMISSION_NOT_GRANTED -> sve.S(LocationPermissionNotGrantedException())
                        // Only READY goes on to the network check. Its values pass the identity
                        // predicate only when true, so a network that stays offline past
                        // thirdTimeoutMillis becomes NoInternetConnectionException.
                        BleState.READY -> {
                            networkStateObserver
                                .observeNetworkConnectionState()
                                .asObservable()
                        }
                        else -> sve.S(IllegalStateException("Unknown bluetooth connection state: ${state.name}"))
                    }
                }
                .U { it }
                .d1(
                    requestValues?.thirdTimeoutMillis ?: 8_000L,
                    TimeUnit.MILLISECONDS,
                    RxSchedulers.computation
                )
                .x0 { error ->
                    // The network did not come online in time.
                    if (error is TimeoutException) {
                        sve.S(NoInternetConnectionException())
                    } else {
                        sve.S(error)
                    }
                }
                .X0(1L)
                .S0(RxSchedulers.io)
                .v0(RxSchedulers.io)
                .p0 {
                    // The response carries no data. Reaching here means Bluetooth was READY and
                    // the network reported connected.
                    ConnectionCheckResponse()
                }
        }
    }
}
