/*
 * Models one BLE device's connection lifecycle as a sealed hierarchy: unknown, discovered,
 * connecting, connected, disconnecting, disconnected, or an error. States from Connecting through
 * Disconnected carry the BluetoothGatt handle, and both Connected variants also carry the
 * discovered services and MTU. Disconnected records why a link ended through Status, which the
 * companion invoke builds from a raw GATT status code.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.bleapi.base.utility.Constants

public sealed interface BLEDeviceConnectivityState {
    public data object Unknown : BLEDeviceConnectivityState

    public data object Discovered : BLEDeviceConnectivityState

    /**
     * Connecting is split into Device and Services stages, and each stage holds the gatt being set
     * up.
     */
    public sealed interface Connecting : BLEDeviceConnectivityState {
        public data class Device(val gatt: BluetoothGatt) : Connecting

        public data class Services(val gatt: BluetoothGatt) : Connecting
    }

    /**
     * Shared members let callers read gatt, services and mtu without checking whether the state is
     * Default or Updating.
     */
    public sealed interface Connected : BLEDeviceConnectivityState {
        public val gatt: BluetoothGatt
        public val services: List<BluetoothGattService>
        public val mtu: Int

        public data class Default(
            override val gatt: BluetoothGatt,
            override val services: List<BluetoothGattService>,
            override val mtu: Int,
        ) : Connected {
            /** The requested MTU was negotiated: the connection no longer runs on the default one. */
            public val wasMtuChanged: Boolean get() = mtu != Constants.DEFAULT_MTU
        }

        /**
         * Connected state with an OTA status attached; unlike Default, it has no wasMtuChanged
         * check.
         */
        public data class Updating(
            override val gatt: BluetoothGatt,
            override val services: List<BluetoothGattService>,
            override val mtu: Int,
            public val otaStatus: OTAStatus,
        ) : Connected
    }

    public data class Disconnecting(val gatt: BluetoothGatt) : BLEDeviceConnectivityState

    /**
     * @property status 종료된 상태와 사유를 기록합니다. 정상적으로 disconnected 되었을 경우에는 null 값을 가집니다.
     * */
    public data class Disconnected(val gatt: BluetoothGatt, val status: Status? = null) : BLEDeviceConnectivityState {
        public sealed class Status {
            public data object Cancelled : Status()
            public data object GattError : Status()
            public data object L2CapFailure : Status()
            public data object LinkManagerProtocolTimeout : Status()
            public data object GattInvalidPdu : Status()
            public data object PeripheralDisconnected : Status()
            public data object CentralDisconnected : Status()
            public data object Failed : Status()
            public data object Timeout : Status()
            /**
             * Keeps the raw code for any value the companion mapping does not list.
             */
            public data class Unknown(val status: Int) : Status()

            public companion object {
                // GATT 연결 상태 코드를 Status 로 변환합니다.
                public operator fun invoke(status: Int): Status? {
                    // GATT_SUCCESS gives null, matching the normal-disconnect meaning of status; 8
                    // gives Timeout, while an unlisted code such as 7 gives Unknown(7).
                    return when (status) {
                        BluetoothGatt.GATT_SUCCESS -> null
                        1 -> L2CapFailure
                        19 -> PeripheralDisconnected
                        22 -> CentralDisconnected
                        62 -> Failed
                        8 -> Timeout
                        133 -> GattError
                        4 -> GattInvalidPdu
                        34 -> LinkManagerProtocolTimeout
                        256 -> Cancelled
                        else -> Unknown(status)
                    }
                }
            }
        }
    }

    /**
     * Wraps a BLEConnectivityErrorState and, unlike the disconnect states, holds no gatt.
     */
    public data class Error(val errorState: BLEConnectivityErrorState) : BLEDeviceConnectivityState
}
