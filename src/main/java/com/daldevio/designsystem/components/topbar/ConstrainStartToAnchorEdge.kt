/*
 * Positions a child directly after another laid-out reference by tying its start to that
 * reference's end, centered vertically in the parent.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainStartToAnchorEdge(
    private val anchor: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Linking to the reference's end edge means the child shifts whenever that referenced
            // element moves or changes width.
            start.linkTo(anchor.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
