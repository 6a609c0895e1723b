/*
 * Constrain block that pins an element's start to a given vertical anchor and centers it
 * vertically in the parent. Its links are the same as in BarCenterAnchorConstraint.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class BarEndAnchorConstraint(
    private val anchor: VerticalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = applyConstraints(constrainScope)

    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(anchor)
        constrainScope.top.linkTo(constrainScope.parent.top)
        // The top and bottom links together give the vertical centering.
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
