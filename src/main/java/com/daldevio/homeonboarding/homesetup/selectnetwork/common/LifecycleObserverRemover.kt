/*
 * Disposal result that removes a lifecycle event observer from its owner's lifecycle when the
 * Compose effect is disposed, so the observer gets no further events.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverRemover(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
