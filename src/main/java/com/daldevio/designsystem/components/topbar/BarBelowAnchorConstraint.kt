/*
 * Supplies a ConstraintLayout constrain block, usable wherever a (ConstrainScope) -> Unit is
 * expected, that pins an element's start to a vertical anchor and its top to a horizontal anchor.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor

class BarBelowAnchorConstraint(
    private val anchor: VerticalAnchor,
    private val below: HorizontalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = applyConstraints(constrainScope)

    /**
     * End and bottom stay unlinked, so the element extends from that corner by its own size.
     */
    fun applyConstraints(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(anchor)
        constrainScope.top.linkTo(below)
    }
}
