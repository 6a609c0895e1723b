/*
 * Ends a disposable effect by removing the stored observer from the owner's lifecycle, so that
 * observer gets no further lifecycle events.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class OnDisposeEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
