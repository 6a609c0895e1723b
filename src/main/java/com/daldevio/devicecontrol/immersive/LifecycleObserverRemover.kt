package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.w0d

class LifecycleObserverRemover(
    val lifecycleOwner: w0d,
    val observer: k,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so the observer gets no further lifecycle events.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
