/*
 * Constrains an element vertically between two siblings and horizontally between the parent's
 * edges, as a reusable ConstraintLayout constrain block.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import androidx.compose.ui.unit.dp

class BelowPlacement(
    private val above : ConstrainedLayoutReference,
    private val gap : Float,
    private val below: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit{
    override fun invoke(it: ConstrainScope) {
        with(it) {
            top.linkTo(above.bottom, margin = gap.dp)
            // Linking both top and bottom centers the element between the two siblings; a gap of
            // 16f gives a 16 dp margin above.
            bottom.linkTo(below.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            width = Dimension.wrapContent
        }
    }
}
