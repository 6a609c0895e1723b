/*
 * Wraps an action so that invoke() and runDebounced() both hand it to the ClickDebouncer instead
 * of calling it directly.
 */
package com.daldevio.designsystem.components.topbar

import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedClickAction2(
    private val debouncer: ClickDebouncer,
    private val action: () -> Unit
) : () -> Unit {
    fun runDebounced() {
        debouncer.debounce { action() }
    }
    override fun invoke() {
        runDebounced()
    }
}
