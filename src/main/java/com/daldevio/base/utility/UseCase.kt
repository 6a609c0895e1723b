/*
 * Base for synchronous use cases that map optional request values to response values, with a
 * helper that rejects missing input.
 */
package com.daldevio.base.utility

abstract class UseCase<T : UseCase.RequestValues, K : UseCase.ResponseValues> {

    interface ResponseValues
    interface RequestValues

    abstract fun executeUseCase(requestValues: T?): K

    fun run(requestValue: T? = null): K =
        executeUseCase(requestValue)

    /**
     * Throws when requestValues is null, and otherwise passes them to block as non-null.
     */
    inline fun withRequestValues(requestValues: T?, block: (T) -> K): K {
        if (requestValues == null) {
            throw NullPointerException("No request values passed to the UseCase")
        }
        return block(requestValues)
    }
}
