/*
 * Adds labelled details about GATT objects and connection states to a LogMessage. The overloads
 * chain upward: a descriptor also logs its characteristic, a characteristic logs its service, and
 * a gatt logs its device plus a text table of every discovered service with its characteristic
 * UUIDs.
 */
package com.daldevio.bleapi.base.utility

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse

private fun getGattTable(gatt: BluetoothGatt): String {
    // Before service discovery the list is empty, so a hint text is logged in place of the table.
    if (gatt.services.isEmpty()) {
        return "No service and characteristic available, call discoverServices() first?"
    }
    // Each service block begins with a newline and lists its characteristics one per line behind
    // "|--"; e.g. service S with characteristics A and B gives the lines "Service S",
    // "Characteristics:", "|--A", "|--B" after a blank line. A service without characteristics
    // still prints a lone "|--" because the prefix is always added.
    return gatt.services.joinToString(separator = "\n") { service ->
        val characteristicsTable = service.characteristics.joinToString(
            separator = "\n|--",
            prefix = "|--"
        ) { char ->
            char.uuid.toString()
        }
        "\nService ${service.uuid}\nCharacteristics:\n$characteristicsTable"
    }
}

internal fun LogMessage.detail(service: BluetoothGattService) {
    detail("service", service.uuid)
}

internal fun LogMessage.detail(characteristic: BluetoothGattCharacteristic) {
    detail(characteristic.service)
    detail("characteristic", characteristic.uuid)
}

internal fun LogMessage.detail(descriptor: BluetoothGattDescriptor) {
    detail(descriptor.characteristic)
    detail("descriptor", descriptor.uuid)
}

internal fun LogMessage.detail(gatt: BluetoothGatt) {
    detail(gatt.device)
    detail("gatt", getGattTable(gatt))
}

internal fun LogMessage.detail(device: BluetoothDevice) {
    detail("device address", device.address)
    detail("device bond state", device.bondState)
}

/**
 * Format log message from connectivity state.
 *
 * @receiver Log message.
 * @param bleDeviceConnectivityState Connectivity state.
 */
internal fun LogMessage.detail(bleDeviceConnectivityState: BLEDeviceConnectivityState) {
    detail("device state", bleDeviceConnectivityState.toString())
    // Only states that carry a gatt add the gatt detail, and only Disconnected also adds its
    // status; any other state is logged by its text form alone.
    if (bleDeviceConnectivityState is BLEDeviceConnectivityState.Connecting.Services) {
        detail(bleDeviceConnectivityState.gatt)
    }
    if (bleDeviceConnectivityState is BLEDeviceConnectivityState.Connected) {
        detail(bleDeviceConnectivityState.gatt)
    }
    if (bleDeviceConnectivityState is BLEDeviceConnectivityState.Disconnecting) {
        detail(bleDeviceConnectivityState.gatt)
    }
    if (bleDeviceConnectivityState is BLEDeviceConnectivityState.Disconnected) {
        detail(bleDeviceConnectivityState.gatt)
        detail("status", "${bleDeviceConnectivityState.status}")
    }
}

/**
 * Format log message from GATT response.
 *
 * @receiver Log message.
 * @param response Status.
 */
internal fun LogMessage.detail(response: BLEGATTCallbackResponse) {
    detail("status", response.status.toString())
}
