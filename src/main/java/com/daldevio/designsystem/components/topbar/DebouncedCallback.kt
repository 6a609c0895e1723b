/*
 * Wraps an arbitrary lambda so that each invocation goes through clickDebouncer.debounce instead
 * of calling the lambda directly.
 */
package com.daldevio.designsystem.components.topbar

import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedCallback(
    private val clickDebouncer: ClickDebouncer,
    private val callbackToDebounce: () -> Unit
) : Function0<Unit> {

    override fun invoke() {
        clickDebouncer.debounce(callbackToDebounce)
    }
}
