/*
 * Supplies a ConstraintLayout constrain block that adds no constraints, shared as one stateless
 * companion instance.
 */
package com.daldevio.devicecontrol.timer

import androidx.constraintlayout.compose.ConstrainScope

private class EmptyConstraintBlock private constructor() : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = Unit

    companion object {
        val instance = EmptyConstraintBlock()
    }
}
