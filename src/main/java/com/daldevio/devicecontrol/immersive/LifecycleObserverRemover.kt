/*
 * As a DisposableEffectResult, it detaches the held observer from the owner's lifecycle when
 * Compose disposes the effect.
 */
package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverRemover(
    val lifecycleOwner: LifecycleOwner,
    val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
