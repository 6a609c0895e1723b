/*
 * Identical in behavior to DebouncedButtonAction: each invocation forwards details.action to
 * debouncer.debounce and never calls the action itself.
 */
package com.daldevio.designsystem.components.topbar

import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedButtonActionAlt(
    private val debouncer: ClickDebouncer,
    private val details: ButtonDetails
) : Function0<Unit> {

    override fun invoke() {
        debouncer.debounce(details.action)
    }
}
