/*
 * Removes the stored observer from the owner's lifecycle when the disposable effect that returned
 * this object is disposed, meaning it leaves composition or its keys change.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
