package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.NotificationInfo

/**
 * Flow wrapper that matches acks; info must carry the expected command.
 */
class AcquireFilter2(
    private val upstream: unnamed.Flow3<Any>,
    private val manager: BLEDeviceManagerImpl,
    private val info: NotificationInfo
) : unnamed.Flow3<Any> {

    override suspend fun collect(collector: unnamed.FlowCollector<Any>) =
        upstream.collect(AcquireFilter2Collector(collector, manager, info))
}
