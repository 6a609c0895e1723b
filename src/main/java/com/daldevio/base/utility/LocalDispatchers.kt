/*
 * Exposes coroutine dispatchers from a DispatcherProvider fetched from Koin on first use, so Koin
 * must be started before then.
 */
package com.daldevio.base.utility

import org.koin.core.component.KoinComponent

object LocalDispatchers : KoinComponent {
    private var dispatcherProvider: DispatcherProvider = getKoin().get(DispatcherProvider::class, null, null)

    val default get() = dispatcherProvider.default()
    val IO get() = dispatcherProvider.io()
    val main get() = dispatcherProvider.main()
    val unconfined get() = dispatcherProvider.unconfined()

    /**
     * Fetches the provider again, so later getter reads use the new Koin binding.
     */
    fun reset(){
        dispatcherProvider = getKoin().get(DispatcherProvider::class, null, null)
    }
}
