/*
 * Flow that, per collection, lets only Message.End items from upstream reach the downstream
 * collector.
 */
package com.daldevio.bleapi.base

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AcquireFilterIsInstance(private val upstream: Flow<Any>) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(AcquireFilterIsInstanceCollector(collector))
}
