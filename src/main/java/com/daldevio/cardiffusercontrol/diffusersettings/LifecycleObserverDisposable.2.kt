package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k
import unnamed.LifecycleHolder

private class LifecycleObserverDisposable(val owner: LifecycleHolder, val observer: k) :
        DisposableEffectResult {
    /**
     * Removes the observer when the effect leaves composition or its keys change, so it does not
     * outlive it.
     */
    override fun dispose() {
        this.owner.lifecycle.removeObserver(this.observer)
    }
}
