/*
 * Acts as the cleanup result of a Compose DisposableEffect: on disposal it unregisters the
 * observer from the owner's lifecycle.
 */
package com.daldevio.cardiffusercontrol.main.immersive

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver

import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposer(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
