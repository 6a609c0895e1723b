/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.daldevio.subscriptions.order

object NullResultFunction : Function1<Any?, Nothing?> {
    @Suppress("RedundantNullableReturnType")
    override fun invoke(value: Any?): Nothing? = null
}
