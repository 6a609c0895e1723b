/*
 * Lets callers merge one characteristic-change fragment into a message buffer by calling the
 * instance as a function, and returns whatever the processor gives back.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Message

// Suspending adapter around BLEDeviceDataProcessor.processFragment.
internal class AcquireProcessFragment(private val receiver: BLEDeviceDataProcessor) {

    suspend operator fun invoke(
        buffer: Message,
        characteristic: BLEGATTCallbackResponse.OnCharacteristicChanged
    ): Message = receiver.processFragment(buffer, characteristic)
}
