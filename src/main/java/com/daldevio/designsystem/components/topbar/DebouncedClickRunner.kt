/*
 * Function0 that forwards each invocation to debouncer.debounce with the stored onClick callback.
 */
package com.daldevio.designsystem.components.topbar

import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedClickRunner(
    private val debouncer: ClickDebouncer,
    private val onClick: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        debouncer.debounce(onClick)
    }
}
