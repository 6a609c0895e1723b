package com.daldevio.android.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.LifecycleHost

class AnalyticsDisposableEffect(
    private val coordinator: MainScreenAnalyticsCoordinator,
    private val lifecycleOwner: LifecycleHost,
    private val observer: k,
) : DisposableEffectResult {
    /**
     * Clears the coordinator, then detaches the observer so it stops getting lifecycle events.
     */
    override fun dispose() {
        coordinator.clear()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
