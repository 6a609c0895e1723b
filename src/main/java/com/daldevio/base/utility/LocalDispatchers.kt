package com.daldevio.base.utility

import unnamed.uk9

object LocalDispatchers : uk9 {
    private var dispatcherProvider: DispatcherProvider = getKoin().j().d().e(DispatcherProvider::class, null, null)

    val default get() = dispatcherProvider.default_()
    val IO get() = dispatcherProvider.io()
    val main get() = dispatcherProvider.main()
    val unconfined get() = dispatcherProvider.unconfined()

    /**
     * Resolves the provider from Koin again. The getters read the current provider on every
     * access.
     */
    fun reset(){
        dispatcherProvider = getKoin().j().d().e(DispatcherProvider::class, null, null)
    }
}
