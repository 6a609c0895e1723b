/*
 * The disposal half of a DisposableEffect: when the effect is disposed, dispose() removes observer
 * from owner's lifecycle so it stops getting events.
 */
package com.daldevio.awaymode.locationsetup

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposer(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
