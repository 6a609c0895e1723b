/*
 * Wraps a no-argument callback so that each call first clears the current Compose focus and only
 * then runs the wrapped action.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager

class ClearFocusThenInvoke(
    private val focusManager: FocusManager,
    private val action: () -> Unit
): () -> Unit{

    override fun invoke() = clearFocusAndInvoke()

    fun clearFocusAndInvoke(){
        focusManager.clearFocus()
        action()
    }
}
