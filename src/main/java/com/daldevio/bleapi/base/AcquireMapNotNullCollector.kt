/*
 * Maps every Message.End to exactly one Notification, so no item is filtered out. A Response is
 * CBOR-decoded into info.responseClass and wrapped as Success, and an Error becomes
 * Notification.Error carrying its message.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.Message
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.Response
import kotlinx.coroutines.flow.FlowCollector

// Turns each finished message into a notification, decoding responses with the expected class.
class AcquireMapNotNullCollector<T>(
    private val downstream: FlowCollector<Any>,
    private val manager: BLEDeviceManagerImpl,
    private val info: NotificationInfo<*>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(
            when (val value = value as Message.End) {
                is Message.Response -> {
                    // A decode exception becomes null and therefore an Error naming the class and
                    // command, for example cmd=null when no command is set. The Response? cast
                    // sits outside runCatching, so a non-Response result still throws.
                    val resp = runCatching {
                        manager.cborHelper.decode(value.value.toByteArray(), info.responseClass)
                    }.getOrElse {
                        null
                    } as Response?

                    when {
                        resp == null -> Notification.Error("Could not parse notification using ${info.responseClass} for cmd=${info.command}")
                        else -> Notification.Success(resp)
                    }
                }
                is Message.Error -> Notification.Error(value.message)
            }
        )
    }
}
