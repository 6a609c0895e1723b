/*
 * A constraint block that places a composable horizontally between the reference's end and the
 * parent's end, with a start margin, and centers it vertically within the parent.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainStartToReferenceWithMargin(
    private val reference: ConstrainedLayoutReference,
    private val margin: Float
): (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        // The margin arrives as a raw Float and is turned into dp here, so 8f leaves an 8.dp gap
        // after the reference.
        constrainScope.linkTo(start = reference.end, end = constrainScope.parent.end, startMargin = margin.dp)
        constrainScope.linkTo(top = constrainScope.parent.top, bottom = constrainScope.parent.bottom)
    }
}
