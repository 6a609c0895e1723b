/*
 * Drops every event that is not a Value, such as InProgress or Fail, so only value events reach
 * the wrapped collector.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only [Value] events. */
class ValueFilterCollector(
    private val collector: FlowCollector<Value<*>>
) : FlowCollector<UseCaseEvent<*>> {
    override suspend fun emit(value: UseCaseEvent<*>) {
        if (value is Value) {
            collector.emit(value)
        }
    }
}
