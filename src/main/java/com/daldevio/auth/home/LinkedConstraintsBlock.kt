package com.daldevio.auth.home

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

/**
 * Constraints block that links start/end to the given anchors and the bottom to the
 * bottom of [bottomReference].
 */
class LinkedConstraintsBlock(
    private val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val bottomReference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    /**
     * There is no top link and no size setting, so only the bottom edge fixes the vertical
     * position and the dimensions keep their defaults.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(startAnchor)
        constrainAs.end.linkTo(endAnchor)
        constrainAs.bottom.linkTo(bottomReference.bottom)
    }
}
