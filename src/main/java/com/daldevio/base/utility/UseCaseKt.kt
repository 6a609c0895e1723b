/*
 * Chainable handlers on a UseCaseEvent. Each one runs its block only when the event is the
 * matching subtype. Each one returns the same event, so calls can be strung together.
 */
package com.daldevio.base.utility

inline fun <reified K : UseCase.ResponseValues> UseCaseEvent<K>.onProgress(
    block: () -> Unit,
): UseCaseEvent<K> {
    if (this is InProgress<*>) {
        block()
    }
    return this
}

inline fun <reified K : UseCase.ResponseValues> UseCaseEvent<K>.onValue(block: (K) -> Unit): UseCaseEvent<K> {
    if (this is Value<K>) {
        block(this.responseValues)
    }
    return this
}

inline fun <reified K : UseCase.ResponseValues> UseCaseEvent<K>.onFail(block: (Throwable) -> Unit): UseCaseEvent<K> {
    if (this is Fail<*>) {
        block(this.throwable)
    }
    return this
}
