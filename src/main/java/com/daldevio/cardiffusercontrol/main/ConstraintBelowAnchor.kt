package com.daldevio.cardiffusercontrol.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * Spans the parent's width between the bottom of [anchor] and the top of [targetAnchor];
 * fillToConstraints sizes the height to that gap.
 */
class ConstraintBelowAnchor(
    private val anchor: ConstrainedLayoutReference,
    private val targetAnchor: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override operator fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            linkTo(top = anchor.bottom, bottom = targetAnchor.top)
            height = Dimension.fillToConstraints
        }
    }
}
