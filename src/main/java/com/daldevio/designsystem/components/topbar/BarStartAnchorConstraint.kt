/*
 * Constrain block that places an element immediately after another laid-out element and centers it
 * vertically in the parent.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class BarStartAnchorConstraint(
    private val anchor: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = applyConstraints(p1)

    fun applyConstraints(constrainScope: ConstrainScope) {
        // The reference's end edge becomes this element's start, so repeated use can build a
        // left-to-right row.
        constrainScope.start.linkTo(anchor.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
