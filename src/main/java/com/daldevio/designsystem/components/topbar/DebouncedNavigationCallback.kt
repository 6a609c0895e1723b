/*
 * Callable wrapper that hands its action to the given ClickDebouncer on each invocation rather
 * than calling it directly.
 */
package com.daldevio.designsystem.components.topbar

import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedNavigationCallback(
    private val debouncer: ClickDebouncer,
    private val action: () -> Unit
) : () -> Unit {
    override fun invoke() = runDebounced()

    fun runDebounced() = debouncer.debounce(action)
}
