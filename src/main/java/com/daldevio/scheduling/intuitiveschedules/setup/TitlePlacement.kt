/*
 * Places an element under a sibling, horizontally between the parent's start and a given vertical
 * anchor.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class TitlePlacement(
    private val above : ConstrainedLayoutReference,
    private val endAnchor : ConstraintLayoutBaseScope.VerticalAnchor
) : (ConstrainScope) -> Unit{
    override fun invoke(it: ConstrainScope) {
        with(it) {
            top.linkTo(above.bottom)
            end.linkTo(endAnchor)
            start.linkTo(parent.start)
            // With both sides linked, the element is centered in that span, and wrapContent does
            // not clamp it to the span's width.
            width = Dimension.wrapContent
        }
    }
}
