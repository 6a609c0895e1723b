/*
 * Wraps the button details in an ActionInvoker and hands it to the ClickDebouncer, so a click runs
 * the action through the debouncer instead of directly.
 */
package com.daldevio.designsystem.components

import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.designsystem.utility.PrimaryButtonDetails

class DebouncedClickAction(
    private val debouncer: ClickDebouncer,
    private val details: PrimaryButtonDetails
) : () -> Unit {
    fun debounceClick() {
        debouncer.debounce(ActionInvoker(details))
    }

    override fun invoke() = debounceClick()
}
