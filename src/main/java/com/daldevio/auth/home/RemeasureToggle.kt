/*
 * Callback that flips remeasureRequesterState on each call, so anything reading it is invalidated,
 * then calls h(true) on the constraint set, in that order.
 */
package com.daldevio.auth.home

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

internal class RemeasureToggle(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {
    override fun invoke() {
        toggleAndRemeasure()
    }

    private fun toggleAndRemeasure() {
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.h(true)
    }
}
