/*
 * Constrain block that aligns an element's end with a vertical anchor and its top with a
 * horizontal anchor. Start and bottom are left unlinked, so the element hangs down and leftward
 * from that corner.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class BarTopBottomConstraint(
    private val endAnchor: VerticalAnchor,
    private val topAnchor: HorizontalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = applyConstraints(constrainScope)

    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(endAnchor)
        constrainScope.top.linkTo(topAnchor)
    }
}
