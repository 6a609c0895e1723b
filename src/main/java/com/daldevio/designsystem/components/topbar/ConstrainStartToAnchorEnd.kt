/*
 * Ties a child's end edge to a vertical anchor from the layout scope while keeping it centered
 * vertically in the parent.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class ConstrainStartToAnchorEnd(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Only the end edge is linked, so the child keeps its natural width and sits on the
            // start side of the anchor.
            end.linkTo(anchor)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
