/*
 * Lets a DisposableEffect remove a lifecycle observer when the effect leaves composition or
 * restarts.
 */
package com.daldevio.android.diffuserlist.quickactions

import androidx.compose.runtime.DisposableEffectResult

/**
 * Helper class for disposable lifecycle observer.
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Removes only this observer from the owner's lifecycle.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
