package com.daldevio.base.utility

import unnamed.AppDispatchers
import unnamed.IoDispatcher

/**
 * Delegates every dispatcher to the matching AppDispatchers call.
 */
class DefaultDispatcherProvider: DispatcherProvider {
    override fun default(): IoDispatcher = AppDispatchers.default()

    override fun io(): IoDispatcher = AppDispatchers.io()

    override fun main(): IoDispatcher = AppDispatchers.main()

    override fun unconfined(): IoDispatcher = AppDispatchers.unconfined()

}
