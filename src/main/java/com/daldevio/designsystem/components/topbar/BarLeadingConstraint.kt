/*
 * Constrain block that pins an element's end to a vertical anchor and centers it vertically by
 * linking top and bottom to the parent. Its links match BarEndChainConstraint.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class BarLeadingConstraint(
    private val anchor: VerticalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope): Unit = applyConstraints(constrainScope)

    fun applyConstraints(constrainScope: ConstrainScope) {
        // With no start link, the element's width extends back from the anchor.
        constrainScope.end.linkTo(anchor)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }

}
