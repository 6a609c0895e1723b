/*
 * Supplies a constraint block that places a composable below the given reference, separated by
 * offset. It links start and end to the parent so the composable centers horizontally, and it sets
 * no bottom constraint.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class OffsetConstraintsBlock(
    private val reference: ConstrainedLayoutReference,
    private val offset: Dp
) : (ConstrainScope) -> Unit {

    private fun applyOffsetConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(
                anchor = reference.bottom,
                margin = offset
            )
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyOffsetConstraints(constrainAs)
    }
}
