/*
 * Unwraps each Value event and forwards just its response values, in the same order, to the
 * wrapped collector.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.UseCase
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.FlowCollector

class ResponseValuesCollector(
    private val collector: FlowCollector<UseCase.ResponseValues>
) : FlowCollector<Value<*>> {
    override suspend fun emit(value: Value<*>) {

        val eventValue = value.responseValues
        collector.emit(eventValue)
    }
}
