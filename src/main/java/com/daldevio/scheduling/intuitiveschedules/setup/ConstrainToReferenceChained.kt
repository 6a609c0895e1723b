/*
 * A constraint block that starts a composable at the end of one reference and spans it vertically
 * from the parent's top down to the top of a second reference, then passes l.a() to the scope's n.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.l

class ConstrainToReferenceChained(
    private val reference: ConstrainedLayoutReference,
    private val otherReference: ConstrainedLayoutReference
): (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(reference.end)
        // Linking top and bottom to two different anchors lets ConstraintLayout position the
        // composable between the parent's top and otherReference's top.
        constrainScope.linkTo(top = constrainScope.parent.top, bottom = otherReference.top)
        constrainScope.n(l.a())
    }
}
