/*
 * A disposable effect result that, when disposed, removes the held observer from the owner's
 * lifecycle.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.k

import unnamed.w0d

internal class LifecycleObserverRemover(
    private val owner: w0d,
    private val observer: k,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
