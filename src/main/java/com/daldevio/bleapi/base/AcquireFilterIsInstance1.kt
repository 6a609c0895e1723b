package com.daldevio.bleapi.base

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps only finished messages from upstream.
 */
class AcquireFilterIsInstance1(private val upstream: Flow<Any>) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(AcquireFilterIsInstance1Collector(collector))
}
