/*
 * Constrain block that links an element's start and end to the parent with the same margin on each
 * side, and its top to a given horizontal anchor.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.Dimension

class BarCenteredConstraint(
    private val margin: Dp,
    private val anchor: HorizontalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = applyConstraints(constrainScope)
    fun applyConstraints(constrainScope: ConstrainScope) {
        // Both horizontal sides are linked at equal margins, so the element is centered between
        // them; for example, a 16.dp margin in a 360.dp-wide parent leaves a 328.dp band.
        constrainScope.end.linkTo(constrainScope.parent.end, margin)
        constrainScope.start.linkTo(constrainScope.parent.start, margin)
        constrainScope.top.linkTo(anchor)
        constrainScope.width = Dimension.a()
        constrainScope.height = Dimension.b()
    }
}
