/*
 * Gives a DisposableEffect a result object that unregisters a lifecycle observer on disposal.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class OnDisposeEffectResult(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Removing the observer here stops it from getting lifecycle events after the effect
        // leaves composition.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
