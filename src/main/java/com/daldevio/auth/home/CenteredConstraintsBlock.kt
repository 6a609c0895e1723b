package com.daldevio.auth.home

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

/**
 * Constraints block that links start/end to the given anchors and the bottom to the
 * parent's bottom, filling the height to the constraints.
 */
class CenteredConstraintsBlock(
    private val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(startAnchor)
        constrainAs.end.linkTo(endAnchor)
        // The bottom meets the parent's bottom edge, so the element ends where the parent ends;
        // start and end links center it between the anchors.
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.height = Dimension.fillToConstraints
    }
}
