/*
 * Constrains a ConstraintLayout child to span the horizontal gap between two references, centered
 * vertically in the parent at its wrapped height.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ConstrainBetweenAnchors(
    private val startAnchor: ConstrainedLayoutReference,
    private val endAnchor: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // The child's end is tied to startAnchor's start and its start to endAnchor's end, so
            // endAnchor is on the child's start side and startAnchor on its end side.
            end.linkTo(startAnchor.start)
            start.linkTo(endAnchor.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // fillToConstraints stretches the width to fill the whole gap between the two linked
            // edges.
            width = Dimension.fillToConstraints
            height = Dimension.wrapContent
        }
    }
}
