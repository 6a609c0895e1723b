package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes the observer from the owner's lifecycle when the effect is disposed.
 */
class LifecycleObserverDisposable(val owner: LifecycleOwner, val observer: LifecycleObserver): DisposableEffectResult {
    /**
     * As a DisposableEffect result, this runs when the effect leaves composition or restarts, so
     * the observer is not left attached.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
