/*
 * Flow that filters by acknowledgement: each collection collects upstream through an
 * AcquireAckFilterCollector built from the given manager and notification info.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.NotificationInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AcquireAckFilter(
    private val upstream: Flow<Any>,
    private val manager: BLEDeviceManagerImpl,
    private val info: NotificationInfo<*>
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(AcquireAckFilterCollector(collector, manager, info))
}
