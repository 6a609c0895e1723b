/*
 * Constrain block that aligns an element's end with a vertical anchor and places its top on a
 * horizontal anchor.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class BarTrailingAnchorConstraint(
    private val anchor: VerticalAnchor,
    private val bottom: HorizontalAnchor
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) = applyConstraints(constrainScope)

    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(anchor)
        // The horizontal anchor held in bottom becomes this element's top, so the element sits
        // below whatever edge is passed.
        constrainScope.top.linkTo(bottom)
    }
}
