/*
 * Returned from a Compose DisposableEffect so that, when the effect leaves the composition, the
 * observer is removed from the owner's lifecycle.
 */
package com.daldevio.awaymode.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Only removes the observer; adding it to the same owner is left to the caller.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
