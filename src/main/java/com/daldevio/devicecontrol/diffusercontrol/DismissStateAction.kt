/*
 * Dismiss callback that passes state and false to setReplaceInTooltipFlag each time it is invoked.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.MutableState

class DismissStateAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        onDismiss()
    }

    fun onDismiss() {
        setReplaceInTooltipFlag(state, false)
    }
}
