/*
 * Zero-argument callback that hands the ButtonDetails action to the ClickDebouncer on every
 * invocation, rather than calling the action directly.
 */
package com.daldevio.designsystem.components.topbar

import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ClickDebouncer

class DebouncedButtonAction(
    private val debouncer: ClickDebouncer,
    private val details: ButtonDetails
) : Function0<Unit> {

    override fun invoke() {
        debouncer.debounce(details.action)
    }
}
