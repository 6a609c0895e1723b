package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.NotificationInfo

/**
 * Maps each message to a notification using the response class in info.
 */
class AcquireMapNotNull1(
    private val upstream: unnamed.Flow3<Any>,
    private val manager: BLEDeviceManagerImpl,
    private val info: NotificationInfo,
) : unnamed.Flow3<Any> {

    override suspend fun collect(collector: unnamed.FlowCollector<Any>) =
        upstream.collect(AcquireMapNotNull1Collector(collector, manager, info))
}
