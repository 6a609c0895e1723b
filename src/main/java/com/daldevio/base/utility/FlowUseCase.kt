/*
 * Base for use cases that produce a Flow: subclasses implement executeUseCase, and callers collect
 * run, which emits InProgress first, wraps each result as Value and turns an upstream exception
 * into a final Fail.
 */
package com.daldevio.base.utility

import com.daldevio.base.utility.UseCase.RequestValues
import com.daldevio.base.utility.UseCase.ResponseValues

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

abstract class FlowUseCase<T : RequestValues, K : ResponseValues> {

    abstract fun executeUseCase(requestValues: T?): Flow<K>

    fun run(requestValue: T? = null): Flow<UseCaseEvent<K>> {
        return requestValue
            .let { executeUseCase(it) }
            .map<K, UseCaseEvent<K>> { Value<K>(it) } // Handle business logic and and results
            .catch { e -> emit(Fail<K>(e)) } // Catch any exceptions during the UseCase execution
            .onStart { emit(InProgress<K>()) }
    }

    /**
     * Throws NullPointerException when requestValues is null; otherwise runs block with them.
     */
    suspend fun withRequestValues(requestValues: T?, block: suspend (T) -> Unit) {
        block(requestValues ?: throw NullPointerException("No request values passed to the UseCase"))
    }
}
