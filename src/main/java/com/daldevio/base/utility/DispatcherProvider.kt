package com.daldevio.base.utility

import unnamed.IoDispatcher

/**
 * Callers get dispatchers through this interface instead of calling AppDispatchers directly.
 */
interface DispatcherProvider {
    fun default(): IoDispatcher
    fun io(): IoDispatcher
    fun main(): IoDispatcher
    fun unconfined(): IoDispatcher
}
