package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.w0d

internal class OnDisposeEffectResult(
    private val lifecycleOwner: w0d,
    private val observer: k
) : DisposableEffectResult {
    /**
     * Removing the observer when the effect leaves composition stops later lifecycle callbacks.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
