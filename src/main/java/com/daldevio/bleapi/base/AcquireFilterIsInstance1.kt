package com.daldevio.bleapi.base

/**
 * Keeps only finished messages from upstream.
 */
class AcquireFilterIsInstance1(private val upstream: unnamed.Flow3<Any>) : unnamed.Flow3<Any> {

    override suspend fun collect(collector: unnamed.FlowCollector<Any>) =
        upstream.collect(AcquireFilterIsInstance1Collector(collector))
}
