package com.daldevio.bleapi.base

/**
 * Keeps only battery characteristic updates from upstream.
 */
class AcquireBatteryPercentFilter1(private val upstream: unnamed.Flow3<Any>) : unnamed.Flow3<Any> {

    override suspend fun collect(collector: unnamed.FlowCollector<Any>) =
        upstream.collect(AcquireBatteryPercentFilter1Collector(collector))
}
