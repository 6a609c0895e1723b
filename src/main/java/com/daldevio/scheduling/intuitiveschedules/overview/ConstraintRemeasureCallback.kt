package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 * A callback that requests remeasurement of the constraint layout.
 *
 * @property remeasureRequesterState State variable used to request remeasurement
 * @property constraintSet The constraint set to be updated
 */
class ConstraintRemeasureCallback(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
) : () -> Unit {
    /**
     * Toggles the remeasure requester state and updates the constraint set.
     */
    override fun invoke() {
        // The boolean's value carries no meaning. Flipping it is what changes the state, so
        // anything that reads it, such as ConstraintMeasurePolicy, is invalidated and runs again.
        remeasureRequesterState.value = remeasureRequesterState.value.not()
        constraintSet.h(true)
    }
}
