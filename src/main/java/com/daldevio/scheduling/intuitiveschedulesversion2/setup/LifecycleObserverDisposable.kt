package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: k,
) : DisposableEffectResult {
    /**
     * Called when the effect leaves composition or its keys change; detaches the observer.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
