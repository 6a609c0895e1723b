/*
 * Wraps Android GATT callback results as typed values, with each subtype carrying its GattStatus
 * through the status property that the sealed interface requires. Because the interface is sealed,
 * a when over it can cover its implementing classes exhaustively. Byte payloads are held as
 * List<Byte>, so data-class equality compares their contents.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

import com.daldevio.bleapi.base.utility.GattStatus

sealed interface BLEGATTCallbackResponse {
    /**
     * Every subtype must supply a GattStatus, so handlers can check the outcome in the same way
     * before reading other fields.
     */
    val status: GattStatus

    data class OnCharacteristicRead(
        val characteristic: BluetoothGattCharacteristic,
        val value: List<Byte>,
        override val status: GattStatus
    ): BLEGATTCallbackResponse {
        // Logs the UUID and payload size instead of the full objects
        override fun toString(): String =
            "OnCharacteristicRead(characteristic=${characteristic.uuid}, value=${value.size} bytes, status=$status)"
    }
    data class OnCharacteristicWrite (
        val characteristic: BluetoothGattCharacteristic,
        override val status: GattStatus
    ): BLEGATTCallbackResponse {
        /**
         * Prints only the characteristic UUID, as the read case does, which keeps log lines short.
         */
        override fun toString(): String =
            "OnCharacteristicWrite(characteristic=${characteristic.uuid}, status=$status)"
    }
    data class OnCharacteristicChanged (
        val characteristic: BluetoothGattCharacteristic,
        val value: List<Byte>
    )
    data class OnConnectionStateChange (
        val newConnectionState: BLEDeviceConnectivityState,
        override val status: GattStatus
    ): BLEGATTCallbackResponse
    data class OnDescriptorRead (
        val descriptor: BluetoothGattDescriptor,
        val value: List<Byte>,
        override val status: GattStatus
    ): BLEGATTCallbackResponse {
        /**
         * Like the characteristic read, this reports the payload length rather than the bytes
         * themselves.
         */
        override fun toString(): String =
            "OnDescriptorRead(descriptor=${descriptor.uuid}, value=${value.size} bytes, status=$status)"
    }
    data class OnDescriptorWrite (
        val descriptor: BluetoothGattDescriptor,
        override val status: GattStatus
    ): BLEGATTCallbackResponse {
        override fun toString(): String =
            "OnDescriptorWrite(descriptor=${descriptor.uuid}, status=$status)"
    }
    data class OnMtuChanged (
        val gatt: BluetoothGatt,
        val mtu: Int,
        override val status: GattStatus
    ): BLEGATTCallbackResponse
    /**
     * Carries the BluetoothGatt so the discovered services can be looked up from the response.
     */
    data class OnServicesDiscovered (
        val gatt: BluetoothGatt,
        override val status: GattStatus
    ): BLEGATTCallbackResponse
}
