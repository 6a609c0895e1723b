/*
 * Calls setLightSelectorVisible with false on the shared visible state each time it is invoked.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.runtime.MutableState

class HideSheetAction(
    private val visible: MutableState<Boolean>,
) : () -> Unit {
    fun hideSheet() {
        setLightSelectorVisible(visible, false)
    }

    override fun invoke() = hideSheet()
}
