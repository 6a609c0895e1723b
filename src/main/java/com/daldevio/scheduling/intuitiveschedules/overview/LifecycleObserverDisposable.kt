/*
 * Undoes a lifecycle observer registration when the Compose disposable effect that returned it is
 * disposed, by removing the stored observer from the owner's lifecycle. Adding the observer is
 * left to the caller.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleObserver

internal class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
