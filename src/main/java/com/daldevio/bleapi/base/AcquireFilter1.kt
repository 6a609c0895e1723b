package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.NotificationInfo

/**
 * Each collect wraps the collector, so filtering restarts per collector.
 */
class AcquireFilter1(
    private val upstream: unnamed.Flow3<Any>,
    private val info: NotificationInfo
) : unnamed.Flow3<Any> {

    override suspend fun collect(collector: unnamed.FlowCollector<Any>) =
        upstream.collect(AcquireFilter1Collector(collector, info))
}
