/*
 * Flow that, per collection, converts each upstream finished message into a Notification through
 * AcquireMapNotNullCollector, using the manager's CBOR helper and the notification info.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.NotificationInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AcquireMapNotNull(
    private val upstream: Flow<Any>,
    private val manager: BLEDeviceManagerImpl,
    private val info: NotificationInfo<*>,
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(AcquireMapNotNullCollector(collector, manager, info))
}
