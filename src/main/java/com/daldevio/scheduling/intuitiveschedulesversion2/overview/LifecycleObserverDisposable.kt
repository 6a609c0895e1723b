/*
 * Returned from a DisposableEffect block; Compose calls dispose() when the effect leaves or
 * restarts on a key change. Owner and observer must be the registered pair, or removal does
 * nothing.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

// Detaches the observer when the effect leaves composition.
class LifecycleObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleObserver) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
