package com.daldevio.awaymode.locationsetup

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.w0d

internal class LifecycleObserverDisposer(
    private val owner: w0d,
    private val observer: k
) : DisposableEffectResult {
    /**
     * The observer must be the same instance that was added, or removing it has no effect.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
