/*
 * Pins a child's end edge to a vertical anchor from the layout scope and centers the child
 * vertically in the parent.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class ConstrainEndToAnchor(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // With no start link or width set, the child keeps its own width and extends from the
            // anchor toward the start side.
            end.linkTo(anchor)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
