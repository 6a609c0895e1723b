package com.daldevio.auth.home

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

/**
 * Constraints block that links start/end to the given anchors, the top to the top of
 * [topReference] and the bottom to the bottom of [bottomReference], wrapping content.
 */
class ButtonConstraintsBlock(
    private val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val topReference: ConstrainedLayoutReference,
    private val bottomReference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    /**
     * Top and bottom link to two different references, so the element spans from the top of one to
     * the bottom of the other; with wrapContent sizing it sits centered in that span.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(startAnchor)
        constrainAs.end.linkTo(endAnchor)
        constrainAs.top.linkTo(topReference.top)
        constrainAs.bottom.linkTo(bottomReference.bottom)
        constrainAs.width = Dimension.wrapContent
        constrainAs.height = Dimension.wrapContent
    }
}
