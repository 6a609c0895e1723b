/*
 * Bundles an open BLE connection with its write characteristic and capabilities; mtu and freshness
 * are writable only inside this module.
 */
package com.daldevio.bluetoothapi.common.entity

import com.polidea.rxandroidble2.RxBleConnection
import java.util.UUID

class BleConnectionData(
    val bleConnection: RxBleConnection,
    val customId: ByteArray?,
    val hasCborSupport: Boolean,
    val writeCharacteristic: UUID,
) {
    var mtu: Int = 0
        internal set
    var isFreshlyConnected: Boolean = false
        internal set
}
