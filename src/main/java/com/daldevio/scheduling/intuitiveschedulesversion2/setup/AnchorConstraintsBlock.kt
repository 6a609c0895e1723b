/*
 * Supplies a reusable ConstraintLayout constraint block that pins a composable to the parent's
 * top, start and end, and ends its bottom at the top of the given anchor reference.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class AnchorConstraintsBlock(
    private val anchor: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    private fun applyAnchorConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(anchor.top)
        }
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyAnchorConstraints(constrainAs)
    }
}
