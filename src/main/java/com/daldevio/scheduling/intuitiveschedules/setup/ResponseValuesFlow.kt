package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each [Value] event of the wrapped flow to its response values. */
class ResponseValuesFlow(
    private val flow: Flow<Value<*>>
) : Flow<UseCase.ResponseValues> {
    /**
     * Each collect call collects the wrapped flow again through a new ResponseValuesCollector. The
     * mapping keeps no state between collections.
     */
    override suspend fun collect(collector: FlowCollector<UseCase.ResponseValues>) {
        flow.collect(ResponseValuesCollector(collector))
    }
}
