/*
 * Disposal result for a Compose effect that runs the given callback first and then the dismiss
 * lambda.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class DisposeCallbackEffect(
    private val callback: () -> Unit,
    private val dismissState: State<() -> Unit>
) : DisposableEffectResult {
    override fun dispose() {
        callback()
        // The lambda is read from the State at dispose time, so the latest one runs, not the one
        // held at construction.
        dismissState.value()
    }
}
