package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.LifecycleOwner

// Detaches the observer when the effect leaves composition.
class LifecycleObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: k) : DisposableEffectResult {
    /**
     * Without this call, the observer stays registered after the effect leaves composition.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
