/*
 * Type filter with no cast: Message.End items pass unchanged, and any other item is dropped
 * silently instead of failing.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.Message
import kotlinx.coroutines.flow.FlowCollector

class AcquireFilterIsInstanceCollector<T>(
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (value is Message.End) {
            downstream.emit(value)
        }
    }
}
