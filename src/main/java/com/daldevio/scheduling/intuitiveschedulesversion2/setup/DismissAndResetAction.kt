package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.runtime.MutableState

/** Sets both visibility states to false before running the dismiss action. */
class DismissAndResetAction(
    private val onDismiss: () -> Unit,
    private val startWheelVisible: MutableState<Boolean>,
    private val endWheelVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        startWheelVisible.setStartWheelVisible(false)
        endWheelVisible.setEndWheelVisible(false)
        // Runs last, so both wheel states are already false when onDismiss executes.
        onDismiss()
    }
}
