/*
 * Adds no constraints; ConstraintLayout places such an element at the parent's top-start.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object UnconstrainedPlacement : (ConstrainScope) -> Unit{
    override fun invoke(it: ConstrainScope) {}
}
