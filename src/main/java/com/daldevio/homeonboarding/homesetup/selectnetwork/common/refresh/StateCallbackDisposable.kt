/*
 * A Compose effect disposal result: on dispose it runs the fixed callback first, then the function
 * the state holds at that moment.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class StateCallbackDisposable(
    private val callback: () -> Unit,
    private val state: State<() -> Unit>
) : DisposableEffectResult {
    override fun dispose() {
        callback()
        // state.value is read at dispose time, so the latest stored function runs rather than one
        // captured earlier.
        state.value.invoke()
    }
}
