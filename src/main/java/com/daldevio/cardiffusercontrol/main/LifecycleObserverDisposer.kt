/*
 * Returned from a Compose DisposableEffect, so that when the effect leaves composition the
 * observer is removed from the owner's lifecycle.
 */
package com.daldevio.cardiffusercontrol.main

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
