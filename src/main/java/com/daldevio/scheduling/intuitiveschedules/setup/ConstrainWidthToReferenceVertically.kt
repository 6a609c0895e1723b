/*
 * A constraint block that links both horizontal edges of a composable to the reference's end and
 * both vertical edges to the parent, making the same four links as
 * ConstrainWidthToReferenceBounds.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainWidthToReferenceVertically(
    private val reference: ConstrainedLayoutReference,
): (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        // Because start and end share one anchor, the composable's horizontal center lands on the
        // reference's end edge.
        constrainScope.start.linkTo(reference.end)
        constrainScope.end.linkTo(reference.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
