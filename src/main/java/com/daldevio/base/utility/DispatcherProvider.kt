/*
 * Provides coroutine dispatchers by role, so callers need not refer to Dispatchers directly.
 */
package com.daldevio.base.utility

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    fun default(): CoroutineDispatcher
    fun io(): CoroutineDispatcher
    fun main(): CoroutineDispatcher
    fun unconfined(): CoroutineDispatcher
}
