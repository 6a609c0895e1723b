/*
 * Tears down main-screen analytics when a Compose DisposableEffect leaves composition, first
 * clearing the coordinator and then detaching the lifecycle observer it was given.
 */
package com.daldevio.android.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AnalyticsDisposableEffect(
    private val coordinator: MainScreenAnalyticsCoordinator,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        coordinator.clear()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
