package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Message

/**
 * Outgoing data is split by fragment, and incoming notifications are reassembled one at a time by
 * processFragment, each call returning the next Message.
 */
internal interface BLEDeviceDataProcessor {
    /**
     * Used to split the [data] bytes into fragments using the [mtu] package size
     */
    fun fragment(
        characteristic: BLEDeviceInteractionCharacteristic.Writable.Empty,
        data: ByteArray,
        mtu: Int
    ): List<BLEDeviceInteractionCharacteristic.Writable.Data>

    /**
     * Use to process incoming [fragment] for a given [Message]. Each incoming fragment
     * is processed according to the prefix in its first byte.
     */
    fun processFragment(
        message: Message,
        fragment: BLEGATTCallbackResponse.OnCharacteristicChanged
    ): Message
}
