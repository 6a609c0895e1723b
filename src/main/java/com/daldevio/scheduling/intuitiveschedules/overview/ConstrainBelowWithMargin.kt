/*
 * Constraint block that places a child below innerChild with a gap of margin, and also links the
 * child's bottom to the parent's bottom.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainBelowWithMargin(
    private val innerChild: ConstrainedLayoutReference,
    private val margin: Dp
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        // The child's top and bottom are both linked, so ConstraintLayout sets its vertical
        // position between innerChild's bottom and the parent's bottom.
        top.linkTo(innerChild.bottom, margin)
        bottom.linkTo(parent.bottom)
    }
}
