package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of only the [Value] events of the wrapped flow. */
class ValueFilterFlow(
    private val flow: Flow<UseCaseEvent<*>>
) : Flow<Value<*>> {
    /**
     * Each collect call collects the wrapped flow again through a new ValueFilterCollector. No
     * filter state is kept between collections.
     */
    override suspend fun collect(collector: FlowCollector<Value<*>>) {
        flow.collect(ValueFilterCollector(collector))
    }
}
