/*
 * Lets a Compose DisposableEffect return this result so that the given observer is removed from
 * the owner's lifecycle when the effect is disposed.
 */
package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleObserver

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
