/*
 * Behaves the same as DebouncedCallback: invoking it passes callbackToDebounce to
 * clickDebouncer.debounce and never calls the lambda itself.
 */
package com.daldevio.designsystem.components.topbar

import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedCallbackAlt(
    private val clickDebouncer: ClickDebouncer,
    private val callbackToDebounce: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        clickDebouncer.debounce(callbackToDebounce)
    }
}
