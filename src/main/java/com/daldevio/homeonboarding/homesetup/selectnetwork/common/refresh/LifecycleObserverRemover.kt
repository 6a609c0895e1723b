/*
 * A Compose disposable-effect result that removes the given observer from the owner's lifecycle
 * when the effect is disposed, so the observer is not left registered.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverRemover(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
