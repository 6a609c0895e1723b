/*
 * Ends a DisposableEffect by removing observer from owner's lifecycle, so it stops getting events
 * when the effect leaves composition or restarts.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
