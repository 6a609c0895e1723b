/*
 * Ends a lifecycle observation when a Compose disposable effect is disposed: it runs the stop
 * callback, then detaches the observer.
 */
package com.daldevio.devicesetup.diffusersettings

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.k

import unnamed.w0d

private class LifecycleObserverDisposer(
    private val lifecycleOwner: w0d,
    private val observer: k,
    private val stopObservationState: State<() -> Unit>
) : DisposableEffectResult {
    override fun dispose() {
        // The State is read at dispose time, so the latest callback runs, not the one held when
        // the effect began.
        stopObservationState.value.invoke()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
