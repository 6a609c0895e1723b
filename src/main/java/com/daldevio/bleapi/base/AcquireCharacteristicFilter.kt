/*
 * Flow that, per collection, keeps only messages from the characteristic the notification info
 * expects, by routing upstream through AcquireCharacteristicFilterCollector.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.NotificationInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AcquireCharacteristicFilter(
    private val upstream: Flow<Any>,
    private val info: NotificationInfo<*>
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(AcquireCharacteristicFilterCollector(collector, info))
}
