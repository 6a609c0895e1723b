/*
 * Keeps finished messages whose characteristic UUID equals the info's notification characteristic
 * UUID and drops the rest. Items that are not Message.End make the cast throw.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.Message
import com.daldevio.bleapi.base.entities.NotificationInfo
import kotlinx.coroutines.flow.FlowCollector

class AcquireCharacteristicFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val info: NotificationInfo<*>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if ((value as Message.End).characteristic.uuid == info.notificationCharacteristicUUID.value)
            downstream.emit(value)
    }
}
