/*
 * Constrain block that pins an element's start to a given vertical anchor and centers it
 * vertically in the parent.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class BarCenterAnchorConstraint(
    private val anchor: VerticalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = applyConstraints(constrainScope)

    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(anchor)
        // Linking both top and bottom to the parent is what centers the element vertically;
        // dropping either link pins it to one edge.
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
