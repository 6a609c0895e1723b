/*
 * RxAndroidBle BleException whose message names the device MAC address that failed to connect.
 */
package com.daldevio.bluetoothapi.common.entity.exception

import com.polidea.rxandroidble2.exceptions.BleException

class BleUnableToConnectException(deviceMacAddress: String)
    : BleException("Unable to connect to device: $deviceMacAddress") {
}
