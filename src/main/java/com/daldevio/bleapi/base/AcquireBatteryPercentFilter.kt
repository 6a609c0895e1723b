/*
 * Flow that, per collection, wraps the downstream collector so only battery characteristic changes
 * reach it.
 */
package com.daldevio.bleapi.base

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AcquireBatteryPercentFilter(private val upstream: Flow<Any>) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(AcquireBatteryPercentFilterCollector(collector))
}
