/*
 * Hide callback that passes state and false to setIntensityTooltipFlag each time it is invoked.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.MutableState

class HideStateAction(
    private val state: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        onHide()
    }

    fun onHide() {
        setIntensityTooltipFlag(state, false)
    }
}
