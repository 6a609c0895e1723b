package com.daldevio.awaymode.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.w0d

/**
 * Returned from a disposable effect so the observer is removed once the effect leaves composition.
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: w0d,
    private val observer: k,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
