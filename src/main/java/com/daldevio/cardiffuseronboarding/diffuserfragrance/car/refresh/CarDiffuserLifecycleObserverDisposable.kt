/*
 * Compose effect result that unregisters a lifecycle observer from its owner's lifecycle when the
 * effect is disposed.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleEventObserver

class CarDiffuserLifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) :
    DisposableEffectResult {
    /**
     * Removes the same observer instance that was passed in; registering it is the caller's job.
     */
    override fun dispose() = lifecycleOwner
        .lifecycle
        .removeObserver(observer)
}
