/*
 * Drops command responses whose decoded ack differs from the expected command. Every upstream item
 * must be a Message.End, since any other type makes the first cast throw.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceBaseResponse
import com.daldevio.bleapi.base.entities.Message
import com.daldevio.bleapi.base.entities.NotificationInfo
import kotlinx.coroutines.flow.FlowCollector

// Errors always pass; responses pass only when their ack matches the command.
class AcquireAckFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val manager: BLEDeviceManagerImpl,
    private val info: NotificationInfo<*>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if ((value as Message.End) is Message.Error) return downstream.emit(value)

        // With no command to compare against, responses are discarded.
        val cmd = info.command ?: return

        // Only the ack field of the CBOR payload is read, and exceptions from decode are not
        // caught here.
        val ack =
            manager.cborHelper.decode(
                (value as Message.Response).value.toByteArray(),
                BLEDeviceBaseResponse::class.java
            ).ack

        if (ack == cmd.cmd)
            downstream.emit(value)
    }
}
